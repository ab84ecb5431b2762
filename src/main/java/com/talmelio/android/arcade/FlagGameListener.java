/*
 * Swaps the flag button for the flagged label on the GameInfo screen once the flag request
 * finishes; GONE frees the button's space, so the label can fill it.
 */
package com.talmelio.android.arcade;

import android.view.View;

import com.talmelio.android.arcade.widgets.SubmitCallback;

/**
 * When the flag request has finished, hides the flag button and shows the flagged label instead.
 */
final class FlagGameListener extends SubmitCallback {
    private GameInfo info;

    FlagGameListener(GameInfo activity) {
        info = activity;
    }

    @Override
    public final void onRequestFinished() {
        info.flagGameButton.setVisibility(View.GONE);
        info.flaggedLabel.setVisibility(View.VISIBLE);
    }
}
