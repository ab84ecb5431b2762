package com.talmelio.android.arcade.widgets;

import android.view.View;

import com.talmelio.android.util.DialogUtils;

/**
 * Simple onClick handler for when the user clicks the dialogs cancel button.
 *
 */
final class CommentCancelClickListener implements View.OnClickListener {

  private CommentDialog dialog;

  /* package */CommentCancelClickListener(CommentDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    // Only dismisses. Text and state stay until reset is called.
    DialogUtils.dismissDialog(dialog);
  }
}
