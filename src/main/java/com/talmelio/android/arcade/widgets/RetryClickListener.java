package com.talmelio.android.arcade.widgets;

import android.view.View;

/**
 * Simple onClick handler for when the user attempts to retry when the
 * ConnectionStatusView is currently not in a connected state.
 *
 */
final class RetryClickListener implements View.OnClickListener {

    private ConnectionStatusView statusView;

    /**
     * Operate with this view's private properties.
     *
     * @param statusView connection status view
     */
    /* package */RetryClickListener(ConnectionStatusView statusView) {
        // Reads the view's connected flag and calls its refresh.
        this.statusView = statusView;
    }

    @Override
    public final void onClick(View view) {
        // Only refresh if the user hasn't connected
        if (!statusView.connected) {
            // A tap while already connected does nothing.
            statusView.refresh();
        }
    }
}
