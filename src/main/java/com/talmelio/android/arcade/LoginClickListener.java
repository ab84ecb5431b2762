/*
 * Login button listener. At click time it reads the username and password fields from the activity
 * and passes both strings to authenticate, even when they are empty.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.widget.TextView;

final class LoginClickListener implements View.OnClickListener {
    private LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String username = ((TextView)this.activity.findViewById(R.id.login_username)).getText().toString();
        String password = ((TextView)this.activity.findViewById(R.id.login_password)).getText().toString();

        this.activity.authenticate(username, password);
    }
}
