/*
 * WebViewClient for a TalmelioWebView that handles SSL failures, load errors, link clicks and HTTP
 * authentication. Its handling uses the owning activity and the app's local game manager. The
 * field webView is the TalmelioWebView, while every callback also receives a plain WebView
 * parameter of the same name. Code here must use this.webView to reach activity, showError and
 * requestHttpAuth.
 */
package com.talmelio.android.arcade.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.GameInfo;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.session.AppSession;
import com.talmelio.android.util.Logger;

final class GameWebViewClient extends WebViewClient
{
	private TalmelioWebView webView;

	GameWebViewClient(TalmelioWebView webView)
	{
		this.webView = webView;
	}

	/**
	 * Every SSL error cancels the load. In a restricted session the hosting activity is also
	 * finished.
	 */
	public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error)
	{
		Logger.error("SSL Error: " + error.toString());
		boolean restricted = AppSession.getInstance().isRestricted();

		if (restricted)
		{
			handler.cancel();
			this.webView.activity.finish();
		}
		else
		{
			handler.cancel();
		}
	}

	public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
	{
		Logger.error("WebView Error: " + errorCode + ", " + description + ", " + failingUrl);
		// Hands the failure to the owning view so it can show its own error display.
		this.webView.showError();
	}

	public final void onPageFinished(WebView webView, String url)
	{
		Logger.info("Page finished: " + url);
		super.onPageFinished(webView, url);
	}

	public final void onPageStarted(WebView webView, String url, Bitmap favicon)
	{
		Logger.info("Page started: " + url);
		super.onPageStarted(webView, url, favicon);
	}

	/**
	 * Returning true stops the WebView from loading the URL itself. For example, a "/games/" URL
	 * with no matching local game returns false and loads in place. Any URL containing "/pages/"
	 * opens in an external ACTION_VIEW activity.
	 */
	public final boolean shouldOverrideUrlLoading(WebView webView, String url)
	{
		Logger.info("URL: " + url);
		boolean handled = false;
		if (url.indexOf("/pages/") >= 0)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.webView.activity.startActivity(intent);
			handled = true;
		}
		else if (url.indexOf("/games/") >= 0)
		{
			Uri uri = Uri.parse(url);
			Game game = ((ArcadeApplication)this.webView.activity.getApplication()).getLocalGameManager().findGameByUri(uri);
			if (game != null)
			{
				Intent intent = new Intent(this.webView.activity.getApplicationContext(), GameInfo.class);
				intent.putExtra(ArcadeApplication.gameIdExtra, game.getId());
				// Opens the game's info screen without starting an automatic install.
				intent.putExtra(ArcadeApplication.autoInstallExtra, false);
				this.webView.activity.startActivity(intent);
				handled = true;
			}
		}

		return handled;
	}

	/**
	 * Stored credentials are used only when the handler allows them and the stored entry is
	 * exactly a username and password pair. In every other case the request goes to
	 * requestHttpAuth.
	 */
	public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String host, String realm)
	{
		String username = null;
		String password = null;
		if (handler.useHttpAuthUsernamePassword() && webView != null)
		{
			String[] usernamePassword = webView.getHttpAuthUsernamePassword(host, realm);
			if (usernamePassword != null && usernamePassword.length == 2)
			{
				username = usernamePassword[0];
				password = usernamePassword[1];
			}
		}

		if (username == null || password == null)
		{
			this.webView.requestHttpAuth(handler, host, realm);
		}
		else
		{
			handler.proceed(username, password);
		}
	}
}
