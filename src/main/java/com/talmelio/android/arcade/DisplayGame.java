/*
 * Runs a downloaded game. A LocalServer built around a GameRequestHandler serves the game, and a
 * GameWebView loads the player page from it while a loading dialog covers the screen. The handler
 * and the server refer to each other, so setServer links them once both exist. Progress and
 * messages arrive from the player page on other threads and are posted to the UI thread as small
 * Runnables. The SessionManager hears onGameEntered at start, each statistic, and onGameLeft on
 * destroy.
 */
package com.talmelio.android.arcade;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talmelio.android.arcade.browser.GameMessageListener;
import com.talmelio.android.arcade.browser.GameWebView;
import com.talmelio.android.arcade.browser.ProgressListener;
import com.talmelio.android.arcade.game.GameRequestHandler;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.library.GameLibrary;
import com.talmelio.android.arcade.session.SessionManager;
import com.talmelio.android.messages.GameMessage;
import com.talmelio.android.net.LocalServer;

/**
 * The game screen (DisplayGamePortrait and DisplayGameLandscape
 * only fix the orientation). It serves the game from a LocalServer on loopback, shows its player
 * page in a GameWebView under the loading dialog, and passes the game's statistics to the session.
 */
public abstract class DisplayGame extends Activity implements GameMessageListener, ProgressListener {
  /**
   * Id for showDialog; onCreateDialog builds only this dialog itself.
   */
  static final int DIALOG_LOADING = 10;

  Dialog loadingDialog;
  TextView loadingText;
  View loadingSpinner;
  Game game;
  GameWebView gameWebView;

  private LocalServer server;
  private SessionManager session;
  /**
   * Makes the switch from spinner to percentage get posted once, on the first progress report.
   */
  private boolean progressShown = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Returning early leaves server null, which onDestroy checks before tearing down.
    if (!ArcadeApplication.checkInitialized(this)) {
      return;
    }
    // The player page places the game by the full screen size.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    ArcadeApplication app = (ArcadeApplication) getApplication();
    GameLibrary library = app.getLocalGameManager();
    // An Intent without the extra asks for game id 0.
    game = library.findGameById(getIntent().getLongExtra(ArcadeApplication.gameIdExtra, 0));
    session = app.getSessionManager();

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    GameRequestHandler handler = new GameRequestHandler(game, library, metrics);
    server = new LocalServer(handler);
    // The handler is built before the server that wraps it, so its link back to the server can
    // only be set afterwards.
    handler.setServer(server);

    gameWebView = new GameWebView(this, game, this, this);
    setContentView(gameWebView);
    // Shown before the page starts loading; onProgress later replaces its spinner with a
    // percentage.
    showDialog(DIALOG_LOADING);
    gameWebView.loadUrl(server.buildUrl("/displaygame.html"));

    session.onGameEntered(game);
    // Counts and reports the gameplay.
    game.recordGameplay();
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
  protected void onDestroy() {
    super.onDestroy();
    // server is null when checkInitialized sent the activity away, so the teardown runs only for a
    // game that was actually started.
    if (server != null) {
      // Sends the last statistic values of this game.
      session.onGameLeft(game);
      server.stop();
      gameWebView.destroy();
      // Cleared so that later callbacks cannot reach the destroyed view.
      gameWebView = null;
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    if (id != DIALOG_LOADING) {
      return super.onCreateDialog(id);
    }
    // A spinner until the first progress report, then the loaded percentage.
    loadingDialog = new Dialog(this);
    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    loadingDialog.setContentView(R.layout.display_game);
    loadingText = (TextView) loadingDialog.findViewById(R.id.loading_text);
    loadingSpinner = loadingDialog.findViewById(R.id.loading_spinner);
    // Cancelling the loading dialog goes to DisplayGameCancelListener.
    loadingDialog.setOnCancelListener(new DisplayGameCancelListener(this));
    return loadingDialog;
  }

  /** Called by the player page (not on the UI thread) with the game's loaded percentage. */
  public void onProgress(int progress) {
    // Only the first report posts ShowProgressRunnable, while every report posts its percentage.
    if (!progressShown) {
      progressShown = true;
      runOnUiThread(new ShowProgressRunnable(this));
    }
    runOnUiThread(new LoadingPercentRunnable(this, progress));
    // Every report of 99 or more posts a simulated click, once per such report; 99 followed by 100
    // posts two.
    if (progress >= 99) {
      // Loaded: the dialog is gone, a tap gives the game the focus.
      runOnUiThread(new SimulateClickRunnable(this));
    }
  }

  /** Called by the player page (not on the UI thread); statistics go to the session. */
  public void onGameMessage(GameMessage gameMessage) {
    // Messages that are not statistics are ignored.
    if (gameMessage.isStatistic()) {
      session.recordStatistic(gameMessage.getName(), gameMessage.getValue());
    }
  }
}
