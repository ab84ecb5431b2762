package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Toggles the details panel.
 */
final class GameInfoToggleListener implements OnClickListener {
    private GameInfo info;

    GameInfoToggleListener(GameInfo activity) {
        info = activity;
    }

    @Override
    public final void onClick(View v) {
        GameInfo.flagGame(info);
    }
}
