package com.talmelio.android.arcade.widgets;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.LoginActivity;
import com.talmelio.android.arcade.R;
import com.talmelio.android.util.Strings;

/**
 * Simple onClick handler for when the user clicks the dialogs OK button.
 *
 */
final class RateOkClickListener implements View.OnClickListener {

    private RateDialog rateDialog;

    /* package */RateOkClickListener(RateDialog rateDialog) {
        this.rateDialog = rateDialog;
    }

    @Override
    public final void onClick(View view) {
        // The step size is 1, so the cast drops nothing. A result of 0 means no star was chosen.
        int rating = (int) rateDialog.ratingBar.getRating();
        // A zero rating ignores the click and leaves the dialog open.
        if (rating > 0) {
            final Activity ownerActivity = rateDialog.getOwnerActivity();
            final ArcadeApplication app =
                (ArcadeApplication) ownerActivity.getApplicationContext();

            // Check to see if the user is still a guest
            if (app.getSessionManager().getCurrentUser().isGuest()) {
                // Remind the user to register or log in so we can save their rating
                Intent intent = new Intent(ownerActivity, LoginActivity.class);
                // The "notification" extra holds the message LoginActivity receives.
                intent.putExtra("notification", Strings.getString(R.string.rating_login_required_message));
                // This request code lets the owner activity recognise the return from sign-in.
                ownerActivity.startActivityForResult(intent,
                        R.id.requestCode_rate_prompt_sign_in);
            } else {
                // Log an analytics event the user is rating
                app.trackEvent("RateGame", "Rate", Integer.toString(rating));
                // Only signed-in users reach submission.
                rateDialog.submitRating(rating);
            }
        }
    }
}
