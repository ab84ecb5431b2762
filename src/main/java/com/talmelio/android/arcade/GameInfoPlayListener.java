/*
 * Play button handler that passes its screen to the static GameInfo.playGame with no connectivity
 * check, unlike GameInfoPlayOnlineListener.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Plays the game.
 */
final class GameInfoPlayListener implements OnClickListener {
    private GameInfo info;

    GameInfoPlayListener(GameInfo activity) {
        info = activity;
    }

    @Override
    public final void onClick(View v) {
        GameInfo.playGame(info);
    }
}
