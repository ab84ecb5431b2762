/*
 * Handles the external-storage choice in StorageDialog: saves the external file system as the
 * install location, closes the dialog, then runs the dialog's optional listener.
 */
package com.talmelio.android.arcade.widgets;

import android.view.View;

import com.talmelio.android.arcade.library.InstallLocation;
import com.talmelio.android.util.DialogUtils;
import com.talmelio.android.util.FileUtils;

/**
 * Simple onClick handler for when the user chooses external storage.
 *
 */
final class ExternalStorageClickListener implements View.OnClickListener {

    private StorageDialog dialog;

    /* package */ExternalStorageClickListener(StorageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Saved before the listener runs, so its action sees the new location.
        FileUtils.setInstallLocation(InstallLocation.EXTERNAL_FILE_SYSTEM);
        DialogUtils.dismissDialog(dialog);
        if (dialog.listener != null) {
            dialog.listener.onAction();
        }
    }
}
