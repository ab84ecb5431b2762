/*
 * Sends a game rating off the UI thread and applies the result in the owning activity. The
 * constructor captures the rating and shows the progress state, and doInBackground posts it with
 * the game id and returns the server status. onPostExecute dismisses the dialog, then stores the
 * rating and runs the optional callback on success, logs the user out on a session error, or
 * otherwise shows a failure toast.
 */
package com.talmelio.android.arcade.widgets;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.talmelio.android.net.ApiClient;
import com.talmelio.android.net.ServerResponse;
import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.R;
import com.talmelio.android.util.DialogUtils;
import com.talmelio.android.util.ResultCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple async task to offload the rating request to a background thread.
 *
 */
final class RatingTask extends AsyncTask<Void, Integer, ResultCode> {

    private final int rating;
    private RateDialog dialog;

    /* package */RatingTask(RateDialog dialog) {
        this.dialog = dialog;
        // Read once here, so doInBackground uses this int and not the RatingBar; RateDialog sets
        // step size 1, so 4.0f becomes 4.
        this.rating = (int) dialog.ratingBar.getRating();

        dialog.setTitle(R.string.rating_progress_title);
        dialog.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected final ResultCode doInBackground(Void[] params) {
        ApiClient client = ApiClient.getInstance();

        Map<String, String> postData = new HashMap<String, String>();
        postData.put("rateable_id", String.valueOf(dialog.game.getId()));
        postData.put("rating", String.valueOf(rating));

        ServerResponse response = client.post("/ratings.json", postData);
        return response.getStatus();
    }

    @Override
    protected final void onPostExecute(ResultCode status) {
        super.onPostExecute(status);

        DialogUtils.dismissDialog(dialog);
        final Activity ownerActivity = dialog.getOwnerActivity();
        // No toast, local update or callback happens when the activity is gone or finishing, or
        // when the task was cancelled.
        if (ownerActivity != null && !ownerActivity.isFinishing() && !isCancelled()) {
            if (status.isSuccess()) {
                // Display success prompt to indicate user submitted their rating.
                Toast toast = Toast.makeText(ownerActivity, R.string.rating_successful_message, Toast.LENGTH_LONG);
                toast.show();

                // Update the user data with the new rating.
                dialog.game.getUserData().setRating(rating);

                // The callback is optional.
                if (dialog.callback != null) {
                    // Runs after the local rating is updated, so the callback already sees the new
                    // value.
                    dialog.callback.onFinished();
                }
            }
            else if (status == ResultCode.ERROR_SESSION) {
                ArcadeApplication app = (ArcadeApplication) ownerActivity.getApplication();
                // Session errors are left to the session manager rather than shown as a toast.
                app.getSessionManager().logoutAndShowLogin(ownerActivity);
            }
            else {
                Toast toast = Toast.makeText(ownerActivity, R.string.rating_unsuccessful_message, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // Cancellation only closes the dialog and leaves the rating in the game's user data
        // unchanged.
        DialogUtils.dismissDialog(dialog);
    }
}
