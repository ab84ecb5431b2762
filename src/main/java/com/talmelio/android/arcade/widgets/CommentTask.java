/*
 * Posts a game comment off the UI thread and reports the outcome in the owning activity. The
 * constructor switches the dialog title to the progress title. doInBackground runs postComment,
 * which fills the comment and errors fields as a side effect and returns the server status.
 * onPostExecute then dismisses the dialog and, from that status and those fields, shows a toast,
 * notifies the submit listener or logs the user out. Cancelling only dismisses the dialog.
 */
package com.talmelio.android.arcade.widgets;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talmelio.android.net.ApiClient;
import com.talmelio.android.net.ServerResponse;
import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.game.Comment;
import com.talmelio.android.util.DialogUtils;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.ResultCode;
import com.talmelio.android.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple async task to offload the comment request to a background thread.
 *
 */
final class CommentTask extends AsyncTask<Void, Integer, ResultCode> {

    private final String content;
    private CommentDialog dialog;
    /**
     * Parsed from the response's "comment" object on success; it stays null if that parse throws,
     * and is handed to the listener as it is.
     */
    private Comment comment;
    /**
     * Error strings from a failed response's "errors" array; null when the response has no JSON
     * body or no such array.
     */
    private List errors;

    /* package */CommentTask(CommentDialog dialog, String content) {
        this.dialog = dialog;
        this.content = content;

        dialog.setTitle(R.string.comment_progress_title);
    }

    @Override
    protected final ResultCode doInBackground(Void[] params) {
        return postComment();
    }

    @Override
    protected final void onPostExecute(ResultCode status) {
        super.onPostExecute(status);

        // Dismissed before the activity checks, so the dialog closes even when no result can be
        // shown.
        DialogUtils.dismissDialog(dialog);
        final Activity ownerActivity = dialog.getOwnerActivity();
        if (ownerActivity != null && !ownerActivity.isFinishing() && !isCancelled()) {
            if (status.isSuccess()) {
                // Display success prompt to indicate user submitted their comment.
                Toast toast = Toast.makeText(ownerActivity, R.string.comment_successful_message, Toast.LENGTH_LONG);
                toast.show();

                // Inform the listening activity that the comment was submitted.
                if (dialog.listener != null) {
                    dialog.listener.onCommentSubmitted(comment);
                }
            }
            else if (status == ResultCode.ERROR_HTTP && errors != null && errors.size() > 0) {
                // built the error information and display it to the screen
                String message = Strings.format(ownerActivity, R.string.comment_errors_message,
                                                new Object[]{errors.size()});

                // Two errors, for example, give the formatted count header with 2, followed by two
                // formatted reason lines appended in array order.
                for (Object error : errors) {
                    message += Strings.format(ownerActivity, R.string.comment_error_reason,
                                              new Object[]{error});
                }

                Toast toast = Toast.makeText(ownerActivity, message, Toast.LENGTH_LONG);
                toast.show();
            }
            else if (status == ResultCode.ERROR_SESSION) {
                // Session errors are left to the session manager.
                ArcadeApplication app = (ArcadeApplication) ownerActivity.getApplication();
                app.getSessionManager().logoutAndShowLogin(ownerActivity);
            }
            else {
                // Reached for any other failure, including ERROR_HTTP with a missing or empty
                // errors list.
                Toast toast = Toast.makeText(ownerActivity, R.string.comment_unsuccessful_message, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        DialogUtils.dismissDialog(dialog);
    }

    private ResultCode postComment() {
        ApiClient client = ApiClient.getInstance();

        // The request path is built from the author and permalink that
        // CommentDialog.createArguments stored in the dialog's arguments.
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("comment[content]", content);
        postData.put("comment[user_id]", "");

        // Make the API call
        ServerResponse response = client.post("/games/"
                                              + dialog.arguments.getString(CommentDialog.AUTHOR_KEY)
                                              + "/" + dialog.arguments.getString(CommentDialog.PERMALINK_KEY)
                                              + "/comments.json", postData);

        // Parse response for relevant elements.
        JSONObject json = response.getJson();
        if (response.isSuccess()) {
            try {
                comment = new Comment(json.getJSONObject("comment"));
            } catch (JSONException e) {
                Logger.warnWithThrowable("exception parsing comment json", e);
            }
        }
        else if (json != null) {
            try {
                // optJSONArray returns null instead of throwing when "errors" is absent, which
                // leaves errors null.
                JSONArray errorsJson = json.optJSONArray("errors");
                if (errorsJson != null) {
                    errors = new ArrayList<String>(errorsJson.length());
                    for (int i = 0; i < errorsJson.length(); i++) {
                        // Each entry is stored through toString, so an entry that is a JSON object
                        // or array is kept as its JSON text.
                        errors.add(errorsJson.get(i).toString());
                    }
                }
            } catch (JSONException e) {
                Logger.warnWithThrowable("exception parsing error json", e);
            }
        }

        // The status is returned even when parsing failed, so onPostExecute can see success while
        // comment is null.
        return response.getStatus();
    }
}
