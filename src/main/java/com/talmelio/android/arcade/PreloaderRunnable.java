/*
 * Marks the Kongdroid preloader as finished and asks the activity to check whether it is ready; if
 * the activity is already finishing, it changes nothing.
 */
package com.talmelio.android.arcade;

import com.talmelio.android.util.Logger;

final class PreloaderRunnable implements Runnable {
    private Kongdroid activity;

    PreloaderRunnable(Kongdroid activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {
            Logger.info("Preloader finished");
            activity.loaderFinished = true;
            activity.checkReady();
        }
    }
}
