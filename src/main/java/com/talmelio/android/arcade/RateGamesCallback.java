package com.talmelio.android.arcade;

import com.talmelio.android.arcade.widgets.Callback;

/**
 * Reloads RateGames when the rating dialog finishes, so the list shows the new rating.
 */
final class RateGamesCallback implements Callback {
    private RateGames games;

    RateGamesCallback(RateGames activity) {
        games = activity;
    }

    @Override
    public final void onFinished() {
        games.reload();
    }
}
