/*
 * Serves HTTP requests from the embedded local server for one game's player page. Each request is
 * method-checked and its URI stripped of relay host prefixes, then routed to a fixed cross-domain
 * policy, the generated player HTML, a file from the app's public assets or a file under the
 * game's install directory. Whatever LocalServer was last passed to setServer (null until then)
 * goes into the page builder. Failures are reported only as status codes.
 */
package com.talmelio.android.arcade.game;

import android.net.Uri;
import android.util.DisplayMetrics;

import com.talmelio.android.net.LocalServer;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.library.GameCollection;
import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public final class GameRequestHandler implements HttpRequestHandler {
	private final Game game;

	private final GameCollection library;

	private final DisplayMetrics metrics;

	/**
	 * Volatile so handler threads see a server set after the handler was registered.
	 */
	private volatile LocalServer server;

	public GameRequestHandler(Game game, GameCollection library, DisplayMetrics metrics) {
		this.game = game;
		this.library = library;
		this.metrics = metrics;
	}

	public final void setServer(LocalServer server) {
		this.server = server;
	}

	@Override
	public final void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
		// Upper-casing with a fixed locale makes the check case-insensitive and independent of the
		// device locale; anything but GET, HEAD or POST gets 400.
		final String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);

		if (!method.equals("GET") && !method.equals("HEAD") && !method.equals("POST")) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			return;
		}

		final String uriPath = request.getRequestLine().getUri();
		// Requests addressed through the relay host, or under the installed-game base of
		// Game.buildPlayerHtml, are reduced to plain local paths before routing.
		final Uri uri = Uri.parse(uriPath.replace("/http://relay.example/", "/").replace("/relay.example/",
				"/").replace("/chat.talmelio.com/", "/"));

		final String target = uri.getPath();

		Logger.info("Target: " + target);

		if (target == null) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
		} else if (target.equals("/crossdomain.xml")) {
			Logger.info("Rendering crossdomain.xml");

			response.setEntity(new StringEntity(
					"<?xml version=\"1.0\"?>\n<!DOCTYPE cross-domain-policy SYSTEM "
							+ "\"http://www.macromedia.com/xml/dtds/cross-domain-policy.dtd\">\n<cross-domain-policy>\n"
							+ "<allow-access-from domain=\"*\"/>\n</cross-domain-policy>"));
		} else if (target.equals("/displaygame.html")) {
			Logger.info("Rendering game");

			// The page is rebuilt on every request from the current metrics, server and library.
			final String contents = game.buildPlayerHtml(metrics, server, library);

			Logger.debug(contents);

			response.setEntity(new StringEntity(contents));
			response.setHeader("Content-Type", "text/html");
		} else {
			boolean isInstallPath = false;
			boolean isAssetPath = false;
			String path = target;

			// Paths starting with /games/ are rewritten to absolute paths inside the game's
			// install directory; a malformed games path yields 400.
			if (path.indexOf("/games/") == 0) {
				isInstallPath = true;

				try {
					path = resolveGamePath(uri);
				} catch (Exception e) {
					Logger.info("Exception while parsing games path:" + e.toString());
					response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
					return;
				}
			}

			if (path.indexOf("/android_asset/") == 0) {
				isAssetPath = true;
			}

			// Parent-directory segments in asset or install paths are refused with 403 before any
			// file is opened.
			if ((isAssetPath || isInstallPath) && path.indexOf("../") >= 0) {
				Logger.error("Relative directory paths not allowed (" + game.getTitle() + "): " + uri.toString());

				response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			} else {
				// Plain asset requests are confined to the public subfolder, so /android_asset/x
				// opens asset public/x; an install path resolving under /android_asset/ is opened
				// without that prefix.
				if (!isInstallPath && isAssetPath) {
					path = path.replace("/android_asset/", "/android_asset/public/");
				}

				InputStream in;
				if (path.indexOf("/android_asset/") == 0) {
					final String realPath = path.replace("/android_asset/", "");

					Logger.info("Opening asset: " + realPath);

					in = FileUtils.openAsset(realPath);
					// A missing asset is reported as 403, not 404.
					if (in != null) {
						response.setEntity(new BufferedHttpEntity(new InputStreamEntity(in, -1)));
					} else {
						response.setStatusCode(HttpStatus.SC_FORBIDDEN);
					}
				} else if (isInstallPath) {
					// The file is served only if it exists, is readable, is not a directory and
					// its absolute path still begins with the game's install path; otherwise the
					// answer is 404 or 403.
					final File file = new File(Strings.resolveFilePath(path)).getAbsoluteFile();

					if (!file.exists()) {
						response.setStatusCode(HttpStatus.SC_NOT_FOUND);
						Logger.info("File " + file.getPath() + " not found");
					} else if (file.getPath().indexOf(game.getInstallPath()) == 0 && file.canRead()
							&& !file.isDirectory()) {
						response.setStatusCode(HttpStatus.SC_OK);

						response.setEntity(new FileEntity(file, "application/octet-stream"));
						Logger.info("Serving file " + file.getPath());
					} else {
						response.setStatusCode(HttpStatus.SC_FORBIDDEN);
						Logger.info("Cannot read file " + file.getPath());
					}
				} else {
					// Paths outside both assets and games are refused.
					response.setStatusCode(HttpStatus.SC_FORBIDDEN);
				}
			}
		}
	}

	/**
	 * Drops the first two path segments and appends the rest to the install path: /games/x/a/b.swf
	 * gives segments games, x, a, b.swf and returns installPath + a/b.swf. With fewer than three
	 * segments it throws, either because there is no next element or from substring on an empty
	 * string, and handle turns that into 400.
	 */
	private String resolveGamePath(Uri uri) {
		final Iterator iterator = uri.getPathSegments().iterator();

		// Skip the leading "games" segment and the one following it
		iterator.next();
		iterator.next();

		String result = "";

		while (iterator.hasNext()) {
			result += "/" + iterator.next();
		}

		return game.getInstallPath() + result.substring(1);
	}
}
