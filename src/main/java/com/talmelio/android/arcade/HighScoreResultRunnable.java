/*
 * Runs after a high score download and updates the scores screen it belongs to, reading the
 * fetcher's statistic, fetched flag and screen.
 */
package com.talmelio.android.arcade;

import com.talmelio.android.util.Logger;

/**
 * Applies results only if the screen is still open and still shows the same statistic, compared by
 * reference.
 */
final class HighScoreResultRunnable implements Runnable {
    private HighScoreFetcher holder;

    HighScoreResultRunnable(HighScoreFetcher holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        Logger.info("Finished downloading high scores for: " + this.holder.statistic.getName());
        if (!this.holder.scores.isFinishing()) {
            // If the user switched to another statistic while this download ran, the result is
            // dropped and cannot overwrite the newer choice.
            if (this.holder.scores.statistic == this.holder.statistic) {
                // When the download succeeded, refreshScores shows the new list.
                if (this.holder.fetched) {
                    this.holder.scores.refreshScores();
                } else {
                    Logger.warn("High Score Download failed!");
                    // Child 2 of the switcher is shown when the download failed.
                    this.holder.scores.switcher.setDisplayedChild(2);
                }
            }
        }
    }
}
