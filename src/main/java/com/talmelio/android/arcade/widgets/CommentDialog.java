package com.talmelio.android.arcade.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.library.Game;

/**
 * Dialog prompting users for a comment associated with a game.
 *
 */
public final class CommentDialog extends AlertDialog {

  /**
   * Bundle keys
   */
  /* package */static String GAME_KEY = "game";
  /* package */static String PERMALINK_KEY = "permalink";
  /* package */static String AUTHOR_KEY = "author";

  /**
   * Bundle from createArguments. CommentTask reads the author and permalink from it to build the
   * post path.
   */
  Bundle arguments;
  EditText commentInput;
  ProgressBar progressBar;

  /* package */CommentSubmitListener listener;
  /* package */View buttonsLayout;

  /**
   * Helper method to create a {@code Bundle} of arguments to
   * pass to the dialog upon construction.
   *
   * @param game the game summary requesting the comment
   * @return an arguments bundle
   */
  public static Bundle createArguments(Game game) {
    // Capacity 3 matches the three keys stored below.
    Bundle arguments = new Bundle(3);
    arguments.putString(GAME_KEY, game.getTitle());
    arguments.putString(PERMALINK_KEY, game.getPermalink());
    arguments.putString(AUTHOR_KEY, game.getAuthor());
    return arguments;
  }

  /**
   * Constructor.
   *
   * @param arguments the arguments to use for input
   * @param activity the parent activity
   * @param submitListener called when the user submits a comment
   */
  public CommentDialog(final Bundle arguments, final Activity activity,
                       final CommentSubmitListener submitListener) {
    super(activity);
    // May be null. CommentTask checks before notifying it.
    this.listener = submitListener;

    LayoutInflater inflater = this.getLayoutInflater();
    // Inflated without a parent because the AlertDialog hosts it through setView.
    View content = inflater.inflate(R.layout.comment_dialog, null);
    this.setView(content);

    commentInput = (EditText) content.findViewById(R.id.comment);
    progressBar = (ProgressBar) content.findViewById(R.id.progress_bar);
    // Hidden while a comment is being sent so it can't be resubmitted.
    buttonsLayout = content.findViewById(R.id.buttons);

    Button submitButton = (Button) content.findViewById(R.id.submit_button);
    Button cancelButton = (Button) content.findViewById(R.id.cancel_button);

    submitButton.setOnClickListener(new CommentSubmitClickListener(this));
    cancelButton.setOnClickListener(new CommentCancelClickListener(this));

    this.setCancelable(true);
    this.setOwnerActivity(activity);
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

    // Running reset here means a new dialog starts in the same state as a reused one.
    reset(arguments);
  }

  /**
   * Configures the dialog to the state for a new request.
   *
   * @param arguments the arguments to use for input
   */
  public final void reset(final Bundle arguments) {
    this.arguments = arguments;

    // Restores the title that CommentTask switches to the progress title.
    setTitle(R.string.comment_dialog_title);
    // Drops the text left from a previous comment.
    commentInput.getEditableText().clear();
    // Undoes the state CommentSubmitClickListener sets on submit: input disabled, buttons hidden,
    // progress shown.
    commentInput.setEnabled(true);
    buttonsLayout.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
  }
}
