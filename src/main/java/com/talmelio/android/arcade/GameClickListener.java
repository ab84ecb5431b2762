/*
 * Opens the game info screen for a row's game when that row's view is clicked, passing the game's
 * id and false to openGameInfo.
 */
package com.talmelio.android.arcade;

import android.view.View;

import com.talmelio.android.arcade.library.Game;

/**
 * Listens for a click that opens the game info for a game
 * 
 * @internal
 */
final class GameClickListener implements View.OnClickListener {

    private GameListActivity activity;
    private Game game;

    GameClickListener(GameListActivity activity, Game game) {
        this.activity = activity;
        this.game = game;
    }

    @Override
    public final void onClick(View view) {
        activity.openGameInfo(game.getId(), false);
    }

}
