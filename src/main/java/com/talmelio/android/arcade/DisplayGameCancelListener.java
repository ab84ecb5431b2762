/*
 * Finishes the DisplayGame activity whenever the dialog it is attached to is cancelled, so
 * cancelling that dialog also leaves the game screen.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

final class DisplayGameCancelListener implements OnCancelListener {
    private DisplayGame game;

    DisplayGameCancelListener(DisplayGame activity) {
        game = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        game.finish();
    }
}
