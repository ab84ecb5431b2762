/*
 * Refreshes the high scores only when the clicked view is visible; clicks while it is invisible or
 * gone are ignored.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

final class HighScoresRefreshListener implements OnClickListener {
    private HighScores scores;

    HighScoresRefreshListener(HighScores highScores) {
        this.scores = highScores;
    }

    @Override
    public final void onClick(View target) {
        if (target.getVisibility() == View.VISIBLE) {
            scores.refreshScores();
        }
    }
}
