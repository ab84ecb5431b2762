/*
 * Holds the HighScores screen it was built for and ignores the clicked view, so every view sharing
 * it behaves the same.
 */
package com.talmelio.android.arcade;

import android.view.View;

/**
 * Forwards every click to HighScores.showStatisticDialog for its screen.
 */
final class HighScoresClickListener implements View.OnClickListener {
    private HighScores scores;

    HighScoresClickListener(HighScores scores) {
        this.scores = scores;
    }

    @Override
    public final void onClick(View view) {
        HighScores.showStatisticDialog(scores);
    }
}
