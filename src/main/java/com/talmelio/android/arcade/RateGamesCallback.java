package com.talmelio.android.arcade;

import com.talmelio.android.arcade.widgets.Callback;

/**
 * Passes the rating widget's finish event on to RateGames.onRatingFinished.
 */
final class RateGamesCallback implements Callback {
    private RateGames games;

    RateGamesCallback(RateGames activity) {
        games = activity;
    }

    @Override
    public final void onFinished() {
        games.onRatingFinished();
    }
}
