package com.talmelio.android.arcade.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.util.Logger;

/**
 * Dialog prompting users for a rating to associate with a particular game.
 *
 */
public final class RateDialog extends AlertDialog {

  final Game game;
  /**
   * Optional. Notified only after a successful rating.
   */
  final Callback callback;
  final android.widget.RatingBar ratingBar;
  final ProgressBar progressBar;

  /**
   * Hidden during submission and shown again by populate.
   */
  private final Button okButton;

  /**
   * Constructor.
   *
   * @param activity the parent activity
   * @param game the game to prompt for rating
   */
  private RateDialog(final Activity activity, final Game game,
                     Callback callback) {
    super(activity);
    this.game = game;
    this.callback = callback;

    /* Load the content layout and get references to the elements */
    LayoutInflater inflater = getLayoutInflater();
    View content = inflater.inflate(R.layout.rate_dialog, null);
    setView(content);

    ratingBar = (android.widget.RatingBar) content.findViewById(R.id.rating_bar);
    // Whole stars only, so the int casts of getRating elsewhere are exact.
    ratingBar.setStepSize(1.0f);
    progressBar = (ProgressBar) content.findViewById(R.id.progress_bar);

    okButton = (Button) content.findViewById(R.id.ok_button);
    // The OK click goes through RateOkClickListener, which sends guests to sign in.
    okButton.setOnClickListener(new RateOkClickListener(this));

    /* Apply general dialog settings */
    this.setCancelable(true);
    this.setOwnerActivity(activity);
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

    /* Prepare the content for the given game */
    populate();
  }

  /**
   * Configures the dialog to the state for a new request.
   */
  public final void populate() {
    setTitle(R.string.rate_title);

    // Starts from the rating the user saved before.
    ratingBar.setRating(game.getUserData().getRating());
    ratingBar.setEnabled(true);
    progressBar.setVisibility(View.GONE);
    okButton.setVisibility(View.VISIBLE);
  }

  /**
   * Creates a rating dialog for the given game.
   *
   * @param game the game to prompt for rating
   */
  public static RateDialog create(final Activity activity, final Game game, Callback callback) {
    // The constructor is private, so dialogs are built only here.
    return new RateDialog(activity, game, callback);
  }

  /**
   * Submits the current rating unless the user is still a guest.
   */
  public final void onOkClicked() {
    // Depends on the owner activity set in the constructor.
    ArcadeApplication appContext =
        (ArcadeApplication) getOwnerActivity().getApplicationContext();
    // Guests are silently ignored here, while the OK button sends them to LoginActivity.
    if (!appContext.getSessionManager().getCurrentUser().isGuest()) {
      submitRating((int) ratingBar.getRating());
    }
  }

  /**
   * Submit the ratings results to the server to be persisted and aggregated.
   */
  /* package */final void submitRating(int rating) {
    // Zero means no star was picked, and nothing is sent.
    if (rating > 0) {
      // Disable to further ratings and temporarily disable the ok button
      // so the user doesn't resubmit while we wait for a response.
      ratingBar.setEnabled(false);
      // populate makes the button visible again.
      okButton.setVisibility(View.GONE);

      // Log an event for rating a game
      Logger.info("Submitting rating of " + rating + " for " + game.getTitle());

      // Setup the async task for posting the data and execute it
      RatingTask task = new RatingTask(this);
      // Building the task switches the title and shows the progress bar.
      task.execute();
    }
  }
}
