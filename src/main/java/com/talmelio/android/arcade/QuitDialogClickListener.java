/*
 * Finishes the Kongdroid activity when the dialog button it is attached to is pressed; it does not
 * check which button or dialog.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class QuitDialogClickListener implements OnClickListener {
    private Kongdroid activity;

    QuitDialogClickListener(Kongdroid activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
