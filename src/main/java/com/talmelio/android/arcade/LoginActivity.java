/*
 * Sign-in screen whose sign-in and create-account buttons hand off to their click listeners, while
 * authenticate keeps at most one LoginTask running. It shows an optional notification passed as an
 * intent extra. It closes itself on resume once the session's stored user is no longer a guest.
 * Dialog 1 reports a failed login, and onDestroy cancels any attempt still running.
 */
package com.talmelio.android.arcade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelio.android.arcade.session.SessionManager;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Strings;

public class LoginActivity extends Activity {
  SessionManager session;

  LoginTask authTask;

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If the application is not initialised, onCreate stops before any view or the session is set
    // up.
    if (!ArcadeApplication.checkInitialized(this)) {
      return;
    }

    setContentView(R.layout.login);

    session = ((ArcadeApplication) getApplication()).getSessionManager();

    this.findViewById(R.id.sign_in_button).setOnClickListener(new LoginClickListener(this));
    this.findViewById(R.id.create_account_button).setOnClickListener(new SignupClickListener(this));

    Intent intent = this.getIntent();
    // A notification extra that is present and non-empty is shown above the form; otherwise its
    // view stays hidden.
    String notification = intent.getStringExtra("notification");
    if (!Strings.isEmpty(notification)) {
      ((TextView) this.findViewById(R.id.notification_text)).setText(notification);
      this.findViewById(R.id.notification_text).setVisibility(View.VISIBLE);
    }
    
    ((TextView)findViewById(R.id.login_username)).setText("");
    ((TextView)findViewById(R.id.login_password)).setText("");
  }

  @Override
  protected void onStart() {
    super.onStart();
    ArcadeApplication.startSession(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    ArcadeApplication.stopSession(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Once the stored user is no longer a guest, this screen closes itself.
    if (!session.loadUser().isGuest()) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (authTask != null) {
      authTask.cancelLogin();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      // Id 1 is the login-failed alert, and its OK button has no listener, so it only dismisses;
      // any other id yields null.
      case 1 :
        dialog = new AlertDialog.Builder(this).setTitle(R.string.login_failed_title)
                                              .setMessage(R.string.login_failed_message)
                                              .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                                              .setPositiveButton(R.string.ok_button, null)
                                              .create();
        break;
    }
    return dialog;
  }

  // Starts a new login attempt, cancelling any one still running
  void authenticate(String username, String password) {
    cancelAuthTask();
    authTask = new LoginTask(this, username, password);
    authTask.execute();
  }

  /**
   * Clearing the reference means later calls, including the one in onDestroy, don't cancel the
   * same task twice.
   */
  final void cancelAuthTask() {
    if (authTask != null) {
      Logger.info("Stopping AuthenticationTask");
      authTask.cancelLogin();
      authTask = null;
    }
  }
}
