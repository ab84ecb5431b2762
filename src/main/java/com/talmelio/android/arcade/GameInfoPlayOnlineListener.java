/*
 * Play button handler for online play, which checks connectivity at the moment of the click
 * instead of when it is created.
 */
package com.talmelio.android.arcade;

import android.view.View;

final class GameInfoPlayOnlineListener implements View.OnClickListener {
    private GameInfo gameInfo;

    GameInfoPlayOnlineListener(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    @Override
    public final void onClick(View view) {
        // Connectivity is checked at click time and picks playGame when connected,
        // showNoConnectionDialog otherwise.
        ArcadeApplication application = (ArcadeApplication)gameInfo.getApplication();
        // The check is repeated on each click, so a network that comes back later lets the next
        // tap play.
        if (application.isNetworkConnected()) {
            GameInfo.playGame(gameInfo);
        } else {
            GameInfo.showNoConnectionDialog(gameInfo);
        }
    }
}
