package com.talmelio.android.arcade;

import android.view.View;

import com.talmelio.android.arcade.library.Game;

/**
 * Passes a long press on a game row to the activity's onGameLongClicked and returns true, marking
 * the press as handled so no further handling follows.
 */
final class GameLongClickListener implements View.OnLongClickListener {

    private GameListActivity activity;
    private Game game;

    GameLongClickListener(GameListActivity activity, Game game) {
        this.activity = activity;
        this.game = game;
    }

    @Override
    public final boolean onLongClick(View view) {
        activity.onGameLongClicked(game);
        return true;
    }

}
