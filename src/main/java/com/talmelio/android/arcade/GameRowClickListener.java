/*
 * Row handler in a game list: each row gets its own listener holding its Game, so onGameClicked
 * receives the game of the tapped row.
 */
package com.talmelio.android.arcade;

import android.view.View;

import com.talmelio.android.arcade.library.Game;

final class GameRowClickListener implements View.OnClickListener {

    private GameListActivity activity;
    private Game game;

    GameRowClickListener(GameListActivity activity, Game game) {
        this.activity = activity;
        this.game = game;
    }

    @Override
    public final void onClick(View view) {
        activity.onGameClicked(game);
    }

}
