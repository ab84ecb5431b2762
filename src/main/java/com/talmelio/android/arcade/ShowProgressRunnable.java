/*
 * Runnable that swaps the DisplayGame loading spinner for the loading text, making the text
 * visible and hiding the spinner.
 */
package com.talmelio.android.arcade;

import android.view.View;

final class ShowProgressRunnable implements Runnable {
    private DisplayGame game;

    ShowProgressRunnable(DisplayGame activity) {
        game = activity;
    }

    @Override
    public final void run() {
        game.loadingText.setVisibility(View.VISIBLE);
        game.loadingSpinner.setVisibility(View.GONE);
    }
}
