/*
 * Dialog button listener that starts the game through GameInfo.playGame for its screen, whichever
 * button was pressed, since the which argument is ignored.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;

final class GameInfoDialogListener implements DialogInterface.OnClickListener {
    private GameInfo gameInfo;

    GameInfoDialogListener(GameInfo activity) {
        this.gameInfo = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GameInfo.playGame(this.gameInfo);
    }
}
