/*
 * Builds a WebView for one Game, with scrolling, zoom and initial focus turned off, and JavaScript
 * and plugins turned on. Three Java objects are exposed to page scripts: a console logger, a
 * message bridge and a progress bridge. The message bridge parses a JSON string from the page into
 * a GameMessage and hands it to the GameMessageListener. The progress bridge forwards load
 * percentages to the ProgressListener. Both listeners are optional. Calls made through
 * @JavascriptInterface arrive on the WebView's bridge thread, not the UI thread.
 */
package com.talmelio.android.arcade.browser;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.messages.GameMessage;
import com.talmelio.android.util.JsonParser;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Placeholder;

import org.json.JSONObject;

public class GameWebView extends WebView
{
  final GameMessageListener messageListener;
  final ProgressListener progressListener;

  public GameWebView(Context context, Game game, GameMessageListener messageListener, ProgressListener progressListener)
  {
    super(context);

    this.messageListener = messageListener;
    this.progressListener = progressListener;

    setId(R.id.talmelio_game_web_view);
    setHorizontalScrollBarEnabled(false);
    setHorizontalScrollbarOverlay(false);
    setVerticalScrollBarEnabled(false);
    setVerticalScrollbarOverlay(false);
    getSettings().setJavaScriptEnabled(true);
    getSettings().setPluginsEnabled(true);
    getSettings().setSupportZoom(false);
    getSettings().setBuiltInZoomControls(false);
    getSettings().setNeedInitialFocus(false);
    getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    getSettings().setPluginState(WebSettings.PluginState.ON);
    getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

    // Streamed games prefer cached copies and keep the app cache. Other games always bypass the
    // cache and load fresh from the network.
    if (game.isStreamed())
    {
      getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
      getSettings().setAppCacheEnabled(true);
    }
    else
    {
      getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      getSettings().setAppCacheEnabled(false);
    }

    // The second argument is the global name scripts use, so a page calls
    // talmelio.dispatchJSONMessage(json) or progress.onLoadProgress(n). Renaming these breaks the
    // pages' calls.
    addJavascriptInterface(new FirebugConsoleInterface(), "console");
    addJavascriptInterface(new GameApiInterface(this), "talmelio");
    addJavascriptInterface(new OnProgressListener(this), "progress");
  }

  class GameApiInterface extends Placeholder
  {
    final GameWebView gameWebView;

    GameApiInterface(GameWebView gameWebView)
    {
      this.gameWebView = gameWebView;
    }

    @JavascriptInterface
    public void dispatchJSONMessage(String json)
    {
      JSONObject object = JsonParser.parseJsonObject(json);

      // A string that does not parse yields null here and is only logged, so no GameMessage is
      // built from it.
      if (object == null)
      {
        Logger.warn("Invalid JSON string from actionscript: " + json);
      }
      else
      {
        // When no listener was given, valid messages are parsed and then discarded.
        if (gameWebView.messageListener != null)
        {
          GameMessage gameMessage = new GameMessage(object);
          gameWebView.messageListener.onGameMessage(gameMessage);
        }
      }
    }
  }

  class OnProgressListener extends Placeholder
  {
    final GameWebView gameWebView;

    OnProgressListener(GameWebView gameWebView)
    {
      this.gameWebView = gameWebView;
    }

    @JavascriptInterface
    public void onLoadProgress(int progress)
    {
      // With a null listener, progress reports are ignored.
      if(gameWebView.progressListener != null)
      {
        gameWebView.progressListener.onProgress(progress);
      }
    }
  }
}
