/*
 * Handles a pick in the high score category dialog by looking up the game's statistic named by the
 * chosen label and selecting it on the HighScores activity.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class HighScoreCategoryListener implements OnClickListener {
    private HighScores scores;
    private String[] categories;

    HighScoreCategoryListener(HighScores activity, String[] items) {
        scores = activity;
        categories = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HighScores.selectStatistic(scores, scores.game.getStatistic(categories[which]));
    }
}
