/*
 * Update button handler; it calls the same startDownload as GameInfoDownloadButtonListener, so
 * updating and a first download share one path.
 */
package com.talmelio.android.arcade;

import android.view.View;

/**
 * Starts the game download on its GameInfo screen.
 */
final class GameInfoUpdateListener implements View.OnClickListener {
    private GameInfo gameInfo;

    GameInfoUpdateListener(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    @Override
    public final void onClick(View view) {
        this.gameInfo.startDownload();
    }
}
