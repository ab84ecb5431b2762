/*
 * Download button handler that calls startDownload on its GameInfo screen; it holds only the
 * screen and no download state.
 */
package com.talmelio.android.arcade;

import android.view.View;

/**
 * Same action as GameInfoUpdateListener: start the download.
 */
final class GameInfoDownloadButtonListener implements View.OnClickListener {
    private GameInfo gameInfo;

    GameInfoDownloadButtonListener(GameInfo activity) {
        this.gameInfo = activity;
    }

    @Override
    public final void onClick(View view) {
        this.gameInfo.startDownload();
    }
}
