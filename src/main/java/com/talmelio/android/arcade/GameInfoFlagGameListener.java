/*
 * Flag button handler that passes its GameInfo screen to the static GameInfo.flagGame; it holds no
 * other state.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Flags the game.
 */
final class GameInfoFlagGameListener implements OnClickListener {
    private GameInfo info;

    GameInfoFlagGameListener(GameInfo activity) {
        info = activity;
    }

    @Override
    public final void onClick(View v) {
        GameInfo.flagGame(info);
    }
}
