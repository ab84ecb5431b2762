/*
 * Runnable that carries one progress percentage for the DisplayGame loading dialog. It does
 * nothing unless the activity is still running and the dialog exists and is showing.
 */
package com.talmelio.android.arcade;

import com.talmelio.android.util.Strings;

final class LoadingPercentRunnable implements Runnable {
    private DisplayGame game;
    private int percent;

    LoadingPercentRunnable(DisplayGame activity, int progress) {
        game = activity;
        percent = progress;
    }

    @Override
    public final void run() {
        // The null check on loadingDialog comes before isShowing, so a missing dialog is skipped
        // rather than dereferenced.
        if (!game.isFinishing() && game.loadingDialog != null
                && game.loadingDialog.isShowing()) {
            String text = Strings.getFormattedString(game,
                    R.string.game_loading_percent, new Object[]{Integer.valueOf(percent)});
            // At 99 percent or more, the loading dialog is dismissed and the text is not updated.
            if (percent >= 99) {
                game.dismissDialog(DisplayGame.DIALOG_LOADING);
            } else {
                game.loadingText.setText(text);
            }
        }
    }
}
