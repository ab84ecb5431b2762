/*
 * Web view that turns load failures and HTTP-auth challenges into dialogs on the Browse activity
 * holding it. Between a challenge and the user's answer it keeps the pending auth handler.
 * requestHttpAuth stores the prompt, and setHttpAuthentication or cancelLoad completes it and
 * clears it, so each prompt is answered once.
 */
package com.talmelio.android.arcade.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.talmelio.android.arcade.Browse;

/**
 * The web view of the in-app browser. Links and errors go through
 * GameWebViewClient; error and HTTP-auth dialogs are shown by the Browse activity holding it.
 */
public class TalmelioWebView extends WebView {
  Browse activity;

  /** The HTTP-auth prompt waiting for a name and password, or null. */
  private HttpAuthRequest authRequest;

  public TalmelioWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Because of this cast, the view can be inflated only inside a Browse activity; any other
    // context throws ClassCastException.
    activity = (Browse) context;
    getSettings().setJavaScriptEnabled(true);
    setWebViewClient(new GameWebViewClient(this));
  }

  void showError() {
    activity.showDialog(Browse.DIALOG_ERROR);
  }

  void requestHttpAuth(HttpAuthHandler handler, String host, String realm) {
    authRequest = new HttpAuthRequest(this, handler, host, realm);
    activity.showDialog(Browse.DIALOG_HTTP_AUTH);
  }

  public void cancelLoad() {
    if (authRequest != null) {
      // The waiting handler is told to give up before loading stops, so the prompt is not left
      // unanswered.
      authRequest.authHandler.cancel();
      authRequest = null;
    }
    stopLoading();
  }

  public void setHttpAuthentication(String user, String pass) {
    if (authRequest != null) {
      // Stored so that GameWebViewClient answers the next prompt of this host and realm itself.
      setHttpAuthUsernamePassword(authRequest.host, authRequest.realm, user, pass);
      authRequest.authHandler.proceed(user, pass);
      authRequest = null;
    }
  }
}
