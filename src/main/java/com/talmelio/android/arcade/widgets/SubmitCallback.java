package com.talmelio.android.arcade.widgets;

import android.os.Bundle;

/**
 * Both hooks do nothing by default. Subclasses override only what they need.
 */
public class SubmitCallback {

  /**
   * Called when the user confirms the submission, with the dialog's arguments.
   */
  public void onSubmit(Bundle arguments) {
    // do nothing
  }

  /**
   * Called when the request has finished, on success or failure.
   */
  public void onRequestFinished() {
    // do nothing
  }
}
