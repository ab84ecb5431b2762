package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Shares the game.
 */
final class GameInfoShareListener implements OnClickListener {
    private GameInfo info;

    GameInfoShareListener(GameInfo activity) {
        info = activity;
    }

    @Override
    public final void onClick(View v) {
        GameInfo.playGame(info);
    }
}
