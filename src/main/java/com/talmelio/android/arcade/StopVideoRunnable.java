/*
 * Stops and releases the Kongdroid preloader video player and clears the field; if the field is
 * already null, it does nothing.
 */
package com.talmelio.android.arcade;

import com.talmelio.android.util.Logger;

final class StopVideoRunnable implements Runnable {
    private Kongdroid activity;

    StopVideoRunnable(Kongdroid activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.preloaderPlayer != null) {
            try {
                activity.preloaderPlayer.stop();
            } catch (IllegalStateException e) {
                // A stop in the wrong player state is only logged, so release and the null
                // assignment still run.
                Logger.errorWithThrowable(
                        "Illegal state exception while destroying video", e);
            }
            activity.preloaderPlayer.release();
            activity.preloaderPlayer = null;
        }
    }
}
