/*
 * Rate button handler that asks its GameInfo screen to open the rating dialog through
 * showRateDialog; it keeps no state.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens the rating dialog.
 */
final class GameInfoRateListener implements OnClickListener {
    private GameInfo info;

    GameInfoRateListener(GameInfo activity) {
        info = activity;
    }

    @Override
    public final void onClick(View v) {
        info.showRateDialog();
    }
}
