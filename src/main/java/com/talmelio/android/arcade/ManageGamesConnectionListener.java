/*
 * Reacts to connection changes for the main list. It copies the new state into the screen's online
 * flag, then reloads the list unless bit 1 of flags is set.
 */
package com.talmelio.android.arcade;

import com.talmelio.android.arcade.widgets.ConnectionListener;
import com.talmelio.android.util.Logger;

final class ManageGamesConnectionListener implements ConnectionListener {
    private ManageGames games;

    ManageGamesConnectionListener(ManageGames games) {
        this.games = games;
    }

    @Override
    public final void onConnectionChanged(boolean connected, int flags) {
        Logger.info("Connection status changed: " + connected);

        this.games.online = connected;
        if ((flags & 1) == 0) {
            this.games.reload();
        }
    }
}
