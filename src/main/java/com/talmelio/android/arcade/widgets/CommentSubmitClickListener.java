package com.talmelio.android.arcade.widgets;

import android.view.View;

import com.talmelio.android.util.Logger;

/**
 * Simple onClick handler for when the user clicks the dialogs submit button.
 *
 */
final class CommentSubmitClickListener implements View.OnClickListener {

  private CommentDialog dialog;

  /* package */CommentSubmitClickListener(CommentDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    // Whitespace-only text is not empty and is sent as is.
    String comment = dialog.commentInput.getText().toString();
    // An empty comment is ignored, and the dialog stays as it is.
    if (comment.length() != 0) {
      // Disable further edits and hide the buttons
      // so the user doesn't resubmit while we wait for a response.
      dialog.commentInput.setEnabled(false);
      dialog.buttonsLayout.setVisibility(View.GONE);
      dialog.progressBar.setVisibility(View.VISIBLE);

      // Log the comment being submitted
      Logger.info("Submitting comment of " + comment + " for " + dialog.arguments.getString(CommentDialog.GAME_KEY));

      // Setup the async task for posting the data and execute it
      CommentTask task = new CommentTask(dialog, comment);
      // Building the task switches the dialog title to the progress title.
      task.execute();
    }
  }
}
