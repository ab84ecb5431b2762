package com.talmelio.android.arcade;

import android.view.View;

import com.talmelio.android.arcade.library.Game;

final class GameInfoClickListener implements View.OnClickListener {

    private GameListActivity activity;
    private Game game;

    GameInfoClickListener(GameListActivity activity, Game game) {
        this.activity = activity;
        this.game = game;
    }

    @Override
    public final void onClick(View view) {
        activity.onGameClicked(game);
    }

}
