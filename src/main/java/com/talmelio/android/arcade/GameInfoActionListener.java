package com.talmelio.android.arcade;

import android.view.View;

final class GameInfoActionListener implements View.OnClickListener {
    private GameInfo gameInfo;

    GameInfoActionListener(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    @Override
    public final void onClick(View view) {
        // Connectivity is checked at click time and picks access$800 when connected, access$900
        // otherwise.
        ArcadeApplication application = (ArcadeApplication)gameInfo.getApplication();
        if (application.isNetworkConnected()) {
            GameInfo.playGame(gameInfo);
        } else {
            GameInfo.showNoConnectionDialog(gameInfo);
        }
    }
}
