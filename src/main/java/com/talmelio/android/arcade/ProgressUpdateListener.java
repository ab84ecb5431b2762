/*
 * Receives library progress reports and hands each one to the UI thread as a ProgressRunnable, so
 * the views change on the UI thread whatever thread reports progress.
 */
package com.talmelio.android.arcade;

import com.talmelio.android.arcade.library.ProgressListener;

final class ProgressUpdateListener implements ProgressListener {
    final Kongdroid activity;

    ProgressUpdateListener(Kongdroid activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgress(int position, int total) {
        activity.runOnUiThread(new ProgressRunnable(this, position, total));
    }
}
