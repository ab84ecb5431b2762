package com.talmelio.android.arcade;

import android.view.View;

/**
 * Same action as GameInfoButtonListener: start the download.
 */
final class GameInfoDetailListener implements View.OnClickListener {
    private GameInfo gameInfo;

    GameInfoDetailListener(GameInfo activity) {
        this.gameInfo = activity;
    }

    @Override
    public final void onClick(View view) {
        this.gameInfo.startDownload();
    }
}
