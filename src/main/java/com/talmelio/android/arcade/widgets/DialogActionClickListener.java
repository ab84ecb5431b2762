package com.talmelio.android.arcade.widgets;

import android.view.View;

import com.talmelio.android.util.DialogUtils;

/**
 * Simple onClick handler for when the user clicks the dialogs action button.
 *
 */
final class DialogActionClickListener implements View.OnClickListener {

    private BadgeDialog dialog;

    /* package */DialogActionClickListener(BadgeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Based on the badge metadata, take different actions from the
        // action button in the dialog

        // Badge has not been installed but can be downloaded
        if (dialog.badge.getGame().requiresDownload() && !dialog.badge.getGame().isLaunchable()) {
            dialog.gameInfo.startDownload();
            DialogUtils.dismissDialog(dialog);
        }
        // Default action is to launch the given badge
        else if (!dialog.badge.getGame().launch(dialog.getContext())) {
            // The dialog closes only when launching fails. A successful launch leaves it open.
            DialogUtils.dismissDialog(dialog);
        }
    }
}
