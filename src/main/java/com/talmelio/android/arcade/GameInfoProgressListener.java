package com.talmelio.android.arcade;

import android.view.View;

import com.talmelio.android.arcade.widgets.SubmitCallback;

/**
 * On cancel, hides the flag button and shows the flagged label instead.
 */
final class GameInfoProgressListener extends SubmitCallback {
    private GameInfo info;

    GameInfoProgressListener(GameInfo activity) {
        info = activity;
    }

    @Override
    public final void onCancel() {
        info.flagGameButton.setVisibility(View.GONE);
        info.flaggedLabel.setVisibility(View.VISIBLE);
    }
}
