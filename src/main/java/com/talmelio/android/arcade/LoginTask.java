/*
 * Signs in against the backend on a background thread while a modal spinner is shown. The
 * constructor builds and shows the dialog, and doInBackground posts the credentials and device id
 * and updates the session. onPostExecute dismisses the dialog and reports the outcome, either with
 * toasts, a tracker event and closing the activity, or with an error dialog. Cancelling the dialog
 * goes through LoginCancelListener, and cancelLogin dismisses the spinner and cancels the task.
 */
package com.talmelio.android.arcade;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talmelio.android.net.ApiClient;
import com.talmelio.android.net.ServerResponse;
import com.talmelio.android.util.DeviceInfo;
import com.talmelio.android.util.DialogUtils;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.ResultCode;
import com.talmelio.android.util.Strings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Task for asynchronously authenticating with the Talmelio backend
 * 
 * @internal
 */
final class LoginTask extends AsyncTask {

    /** The parent activity */
    final LoginActivity activity;

    private final String username;
    private final String password;
    private final ProgressDialog progressDialog;

    /**
     * Constructs a new LoginTask with the given username and password
     * @param activity The parent activity
     * @param username The account username
     * @param password The account password
     */
    public LoginTask(LoginActivity activity, String username, String password) {

        this.activity = activity; 
        this.username = username;
        this.password = password;

        // Create a modal dialog with a spinner
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.authenticating_title);
        progressDialog.setMessage(Strings.getString(R.string.authenticating_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new LoginCancelListener(this, activity));
        progressDialog.setOwnerActivity(activity);
        // The spinner appears when the task is constructed, not when it is executed.
        progressDialog.show();
    }

    /**
     * Performs the authentication against the server
     * @param ignored Ignored
     * @return A ResultCode indicating the outcome
     */
    @Override
    protected final Object doInBackground(Object[] ignored) {

        final ResultCode returnCode;

    	final ApiClient apiClient = ApiClient.getInstance();

        final Map params = new HashMap();
        params.put("username", username);
        params.put("password", password);

        params.put("mobile_device_id", DeviceInfo.getDeviceId());

        final ServerResponse response = apiClient.postSecure("/session.json", params);
        
        // A cancelled task skips the session update even when the request succeeded, and returns
        // the response status instead.
        if (response.isSuccess() && !isCancelled()) {
        	
        	final JSONObject data = response.getJson();
        	
        	if (data != null && data.optBoolean("success", false)) {

        		Logger.info("Authentication successful!");
        		
	        	final JSONObject userData = data.optJSONObject("user_data");
	        	if (userData != null) {
	                activity.session.saveUserData(userData.toString());
	        	}

	        	// optInt yields 0 when "reward" is absent, so no reward toast is shown in that
	        	// case.
	        	reward = data.optInt("reward");
	        	
        	} else {
        		// throws away app session data!
        		activity.session.logout();
        	}
        	
        	// The outcome is read back from the session rather than from the server flag. If the
        	// current user is still a guest, even after a reported success, the result is FAILURE.
        	returnCode = activity.session.getCurrentUser().isGuest() ? ResultCode.FAILURE : ResultCode.SUCCESS;

        } else {
        	returnCode = response.getStatus();
        }

        return returnCode;
    }

    /** The reward earned by signing in */
    private int reward = 0;

    /**
     * Handles the login result, now that authenticating is finished
     * @param code The result code of the login task
     */
    @Override
    protected final void onPostExecute(Object code) {

    	final ResultCode result = (ResultCode) code;
    	
    	// Dismiss the splash dialog
    	DialogUtils.dismissDialog(progressDialog);

    	// If task was cancelled, do not bother with the result
    	if (isCancelled() || result == null) {
    		Logger.info("AuthenticationTask did not complete normally");
			return;
		}
   	
        // A finishing activity gets no toast, event or dialog; only the log line records that the
        // sign-in ended.
        if (activity.isFinishing()) {
        	Logger.info("AuthenticationTask finished, but the activity has finished");
        } else if (result.isSuccess()) {

        	// The username comes from the session updated in doInBackground, so it is the
        	// signed-in account's name.
        	final String message = Strings.getString(activity, R.string.sign_in_successful, new Object[]{activity.session.getCurrentUser().getUsername()});
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            
            ((ArcadeApplication)activity.getApplication()).trackEvent("Account", "SignIn");

            // reward is written on the worker thread and read here after doInBackground has
            // returned; a value of 0 or less shows no second toast.
            if (reward > 0) {
            	final String rewardMessage = Strings.getString(activity, R.string.reward_earned, new Object[]{reward});
            	Toast.makeText(activity, rewardMessage, Toast.LENGTH_LONG).show();
            }

            // Close the login activity, because we have now logged in
        	activity.finish();
        	
        } else {
            // Unsuccessful login
            activity.showDialog(1);
        }
    }
    
    /**
     * Cancels the authentication task, dismissing the progress spinner
     */
    protected final void cancelLogin() {
        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so without
        // this dismissal the spinner would stay up. Passing true allows the worker thread to be
        // interrupted.
        DialogUtils.dismissDialog(progressDialog);
        cancel(true);
    }

    @Override
    protected final void onCancelled() {
    	super.onCancelled();
    	Logger.info("AuthenticationTask cancelled!");
    }
}
