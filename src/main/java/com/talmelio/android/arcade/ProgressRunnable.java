/*
 * Runnable that applies one progress report to the Kongdroid loading screen's bar and text.
 */
package com.talmelio.android.arcade;

final class ProgressRunnable implements Runnable {
    private ProgressUpdateListener parent;
    private int progress;
    private int max;

    ProgressRunnable(ProgressUpdateListener listener, int position, int total) {
        parent = listener;
        progress = position;
        max = total;
    }

    @Override
    public final void run() {
        // Once progress reaches the total, the bar turns indeterminate with the loading message; a
        // total of 0 also lands here. For 40 of 100, the bar is determinate at 40 with the
        // database update message.
        if (progress >= max) {
            parent.activity.progressBar.setProgress(0);
            parent.activity.progressBar.setIndeterminate(true);
            parent.activity.loaderText.setText(R.string.app_loading_message);
        } else {
            parent.activity.progressBar.setIndeterminate(false);
            parent.activity.progressBar.setMax(max);
            parent.activity.progressBar.setProgress(progress);
            parent.activity.loaderText.setText(R.string.updating_game_database_message);
        }
    }
}
