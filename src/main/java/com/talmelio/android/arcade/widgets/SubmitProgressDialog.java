package com.talmelio.android.arcade.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.talmelio.android.arcade.R;

/**
 * Dialog asking the user to confirm a submission and showing progress
 * while it is sent.
 *
 */
public final class SubmitProgressDialog extends AlertDialog {

  private TextView bodyView;
  private Button yesButton;
  private Button cancelButton;

  /**
   * Set by reset(Bundle). Holds the "post_uri" entry.
   */
  Bundle arguments;

  /* package */String postUri;
  /* package */int successMessageResId;
  /* package */int failureMessageResId;
  /* package */SubmitCallback listener;
  /* package */ProgressBar progressBar;
  /* package */View buttonsLayout;

  /**
   * Helper method to create a {@code Bundle} of arguments to
   * pass to the dialog upon construction.
   *
   * @return an arguments bundle
   */
  public static Bundle createArguments(String postUri) {
    // A single entry, under "post_uri".
    Bundle arguments = new Bundle(1);
    arguments.putString("post_uri", postUri);
    return arguments;
  }

  /**
   * Constructor.
   *
   * @param arguments the arguments to use for input
   * @param activity the parent activity
   * @param listener an optional callback notified when the user submits
   */
  public SubmitProgressDialog(final Bundle arguments, final Activity activity,
                              final SubmitCallback listener) {
    super(activity);

    // May be null. SubmitOkClickListener checks before calling it.
    this.listener = listener;

    LayoutInflater inflater = this.getLayoutInflater();
    View content = inflater.inflate(R.layout.submit_progress_dialog, null);
    this.setView(content);

    bodyView = (TextView) content.findViewById(R.id.body);
    progressBar = (ProgressBar) content.findViewById(R.id.progress_bar);
    buttonsLayout = content.findViewById(R.id.buttons);

    yesButton = (Button) content.findViewById(R.id.submit_button);
    cancelButton = (Button) content.findViewById(R.id.cancel_button);

    yesButton.setOnClickListener(new SubmitOkClickListener(this));
    cancelButton.setOnClickListener(new SubmitCancelClickListener(this));

    this.setCancelable(true);
    this.setOwnerActivity(activity);
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

    reset(arguments);
  }

  /**
   * Configures the dialog to the state for a new request.
   *
   * @param arguments the arguments to use for input
   */
  public final void reset(final Bundle arguments) {
    this.arguments = arguments;

    // Undoes the state SubmitOkClickListener sets on submit.
    buttonsLayout.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);

    // Null if the bundle has no "post_uri" entry.
    postUri = arguments.getString("post_uri");
  }

  public final void setYesButtonText() {
    yesButton.setText(R.string.yes_button);
  }

  public final void setCancelButtonText() {
    cancelButton.setText(R.string.cancel_button);
  }

  public final void setBodyText(int resourceId) {
    this.bodyView.setText(resourceId);

  }

  public final void setSuccessMessageResId(int successMessageResId) {
    this.successMessageResId = successMessageResId;
  }

  public final void setFailureMessageResId(int failureMessageResId) {
    this.failureMessageResId = failureMessageResId;
  }
}
