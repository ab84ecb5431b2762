/*
 * Reacts to the login progress dialog being cancelled by asking the task's activity to cancel the
 * authentication task.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;

/**
 * Helper class for cancelling an authentication task
 * 
 * @internal
 */
final class LoginCancelListener implements DialogInterface.OnCancelListener {

    /** The task to cancel */
    private LoginTask task;

    /** The parent activity */
    private LoginActivity activity;
    
    /**
     * Constructs a new LoginCancelListener
     * @param task The task to cancel
     * @param activity The parent activity
     */
    LoginCancelListener(LoginTask task, LoginActivity activity) {
        this.task = task;
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // The activity is reached through the task's own activity field, not through the one
        // passed to this listener's constructor.
        task.activity.cancelAuthTask();
    }

}
