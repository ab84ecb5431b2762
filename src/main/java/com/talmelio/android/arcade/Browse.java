/*
 * Opens a page of the session host in the in-app web view and picks one of three dialogs when
 * loading cannot go on. onCreate first defers to the loader through checkInitialized. It then
 * wires the chrome client and enables cookies, and loads the page only if the device reports a
 * network. TalmelioWebView later calls showDialog for load errors and HTTP-auth prompts, and the
 * dialog listeners end the load or the activity.
 */
package com.talmelio.android.arcade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.ProgressBar;

import com.talmelio.android.arcade.browser.TalmelioWebView;
import com.talmelio.android.arcade.session.AppSession;

/**
 * The in-app browser: shows the page at the "path" extra of the
 * service host in a TalmelioWebView. The "keyboard" extra asks for the soft keyboard. The web view
 * shares the signed-in cookies through CookieManager (see net.PersistentCookieStore).
 */
public class Browse extends Activity {
  /**
   * Dialog ids that TalmelioWebView raises through showDialog; DIALOG_NO_CONNECTION is raised only
   * here, so it stays package-private.
   */
  public static final int DIALOG_ERROR = 1;
  public static final int DIALOG_HTTP_AUTH = 2;
  static final int DIALOG_NO_CONNECTION = 3;

  TalmelioWebView webView;
  ProgressBar progressBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When the loader takes over, this activity is already finished and no layout has been set, so
    // nothing below may run.
    if (!ArcadeApplication.checkInitialized(this)) {
      return;
    }
    setContentView(R.layout.browse);
    webView = (TalmelioWebView) findViewById(R.id.web_view);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    webView.setWebChromeClient(new BrowseChromeClient(this));
    CookieManager.getInstance().setAcceptCookie(true);

    Intent intent = getIntent();
    if (intent.getBooleanExtra("keyboard", false)) {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    if (((ArcadeApplication) getApplication()).isNetworkConnected()) {
      // The path extra is appended to the host as is, so it should begin with '/'; a missing extra
      // is appended as the text null.
      webView.loadUrl("http://" + AppSession.getInstance().getHost() + intent.getStringExtra("path"));
    } else {
      showDialog(DIALOG_NO_CONNECTION);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Paired with onStop, so cookie syncing runs only while this screen is visible.
    ArcadeApplication.startSession(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    ArcadeApplication.stopSession(this);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_ERROR:
        // The page failed to load: close stops the load and leaves the browser.
        dialog = new AlertDialog.Builder(this).setTitle(R.string.no_connection_title)
            .setMessage(R.string.no_connection_message)
            .setPositiveButton(R.string.close_button, new BrowseErrorListener(this))
            .setOnCancelListener(new BrowseCancelListener(this)).create();
        break;
      // Not cancelable, because no page was loaded: the only way out is close, which finishes the
      // activity.
      case DIALOG_NO_CONNECTION:
        dialog = new AlertDialog.Builder(this).setTitle(R.string.no_connection_title)
            .setMessage(R.string.no_connection_message)
            .setPositiveButton(R.string.close_button, new BrowseFinishListener(this))
            .setCancelable(false).create();
        break;
      case DIALOG_HTTP_AUTH:
        // The entered name and password go to webView.setHttpAuthentication; cancel ends the load.
        View view = getLayoutInflater().inflate(R.layout.http_auth_dialog, null);
        dialog = new AlertDialog.Builder(this).setView(view)
            .setPositiveButton(R.string.ok_button, new HttpAuthListener(this, view))
            .setNegativeButton(R.string.cancel_button, new BrowseErrorListener(this))
            .setOnCancelListener(new BrowseCancelListener(this)).create();
        break;
      // Ids this activity does not know go to the framework default.
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }
}
