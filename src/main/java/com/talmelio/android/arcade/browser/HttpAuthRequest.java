/*
 * Holds the pending HTTP auth handler, host and realm together with the TalmelioWebView that
 * received the request.
 */
package com.talmelio.android.arcade.browser;

import android.webkit.HttpAuthHandler;

final class HttpAuthRequest
{
	HttpAuthRequest(TalmelioWebView webView, HttpAuthHandler authHandler, String host, String realm)
	{
		this.webView = webView;
		this.authHandler = authHandler;
		this.host = host;
		this.realm = realm;
	}

	private TalmelioWebView webView;
	HttpAuthHandler authHandler;
	String host;
	String realm;
}
