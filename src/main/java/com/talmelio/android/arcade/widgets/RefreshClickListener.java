/*
 * Click handler bound at construction to one StorageDialog; each click calls back into that
 * dialog's updateStorageInfo, so one listener can serve every view it is set on.
 */
package com.talmelio.android.arcade.widgets;

import android.view.View;

/**
 * Simple onClick handler that refreshes the storage information of the dialog.
 *
 */
final class RefreshClickListener implements View.OnClickListener {

    private StorageDialog dialog;

    /* package */RefreshClickListener(StorageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Storage info is read again on every click, and the dialog stays open.
        dialog.updateStorageInfo();
    }
}
