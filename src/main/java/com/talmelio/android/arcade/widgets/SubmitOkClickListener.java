package com.talmelio.android.arcade.widgets;

import android.view.View;

/**
 * Simple onClick handler for when the user clicks the dialogs OK button.
 *
 */
final class SubmitOkClickListener implements View.OnClickListener {

  private SubmitProgressDialog dialog;

  /* package */SubmitOkClickListener(SubmitProgressDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    // The buttons are swapped for progress before the request starts, so the user can't resubmit.
    dialog.buttonsLayout.setVisibility(View.GONE);
    dialog.progressBar.setVisibility(View.VISIBLE);

    // Pass the dialog arguments onto the interested listener.
    if (dialog.listener != null) {
      // The listener gets the dialog arguments before the request task starts.
      dialog.listener.onSubmit(dialog.arguments);
    }

    // Setup the async task for posting the data and execute it
    RequestTask task = new RequestTask(dialog);
    task.execute();
  }
}
