package com.talmelio.android.arcade.widgets;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talmelio.android.net.ApiClient;
import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.util.DialogUtils;
import com.talmelio.android.util.ResultCode;

import java.util.HashMap;

/**
 * Posts the owner dialog's request off the main thread, then reports the outcome to the owner's
 * activity.
 */
final class RequestTask extends AsyncTask {
    
    /** Dialog running this task */
    private SubmitProgressDialog owner;
    
    /** Creates a task that posts the owner's request in the background and
     * dismisses the owner dialog when it finishes.
     * 
     * @param owner Dialog in which the task is to be run.
     */
    RequestTask(SubmitProgressDialog owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    protected final Object doInBackground(Object ... values) {
        ApiClient client = ApiClient.getInstance();
        // The request body is always empty; only postUri varies.
        HashMap reqValues = new HashMap();
        return client.post(owner.postUri, reqValues).getStatus();
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        
        ResultCode code = (ResultCode) result;
        
        super.onPostExecute(code);

        // Dismiss progress dialog
        DialogUtils.dismissDialog(owner);
        
        // Fire listeners and display summary toast
        Activity ownerActivity = this.owner.getOwnerActivity();
        // No toast or listener runs if the activity is gone or finishing, or the task was
        // cancelled.
        if (ownerActivity != null && !ownerActivity.isFinishing() && !isCancelled()) {
            boolean success = code.isSuccess();
            if (success && this.owner.successMessageResId != 0) {
                Toast.makeText(ownerActivity, this.owner.successMessageResId, Toast.LENGTH_LONG).show();
            } else if (code == ResultCode.ERROR_SESSION){
                ArcadeApplication app = (ArcadeApplication) ownerActivity.getApplication();
                app.getSessionManager().logoutAndShowLogin(ownerActivity);
            } else if (this.owner.failureMessageResId != 0) {
                Toast.makeText(ownerActivity, this.owner.failureMessageResId, Toast.LENGTH_LONG).show();
            }
            
            // The listener fires on both success and failure.
            if (this.owner.listener != null) this.owner.listener.onRequestFinished();
        }
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // A cancelled task skips onPostExecute, so the dialog must be dismissed here.
        DialogUtils.dismissDialog(owner);
    }

}
