package com.talmelio.android.arcade.widgets;

import android.view.View;

import com.talmelio.android.util.DialogUtils;

/**
 * Simple onClick handler for when the user clicks the dialogs cancel button.
 *
 */
final class SubmitCancelClickListener implements View.OnClickListener {

  private SubmitProgressDialog dialog;

  /* package */SubmitCancelClickListener(SubmitProgressDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    // Only dismisses. The SubmitCallback onRequestFinished hook is not called here.
    DialogUtils.dismissDialog(dialog);
  }
}
