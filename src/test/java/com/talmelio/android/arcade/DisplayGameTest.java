/*
 * Runs games end to end in the DisplayGame screens against the ArcadeStubServer. play starts a
 * game through Game.launch and builds whichever DisplayGame subclass the intent names. get fetches
 * the pages and files the screen serves over HTTP, and js calls the page's JavaScript interfaces
 * off the main thread. The tests cover installed versus streamed games, the loading dialog,
 * statistics that earn badge notifications and are stored on leaving, play counting on server and
 * device, and console logging.
 */
package com.talmelio.android.arcade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.content.pm.ActivityInfo;

import com.talmelio.android.arcade.database.Database;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.util.Strings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.ArcadeStubServer;

@RunWith(RobolectricTestRunner.class)
public class DisplayGameTest {
  private ArcadeStubServer server;
  private ArcadeApplication app;

  @Before
  public void setUp() throws Exception {
    org.robolectric.shadows.ShadowLog.stream = System.out;
    server = ArcadeTestSupport.startServer();
    // As the loader screen does before loading.
    app = ArcadeTestSupport.load();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** Launches the game as its Play action does and opens the screen it starts. */
  @SuppressWarnings("unchecked")
  private ActivityController<DisplayGame> play(Game game) throws Exception {
    // A bare started Activity is enough as the source, because only the intent that launch starts
    // is read back.
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    assertTrue(game.launch(from));
    Intent intent = shadowOf(from).getNextStartedActivity();
    // The class is taken from the intent, so the orientation-specific subclass is the one created
    // and set up.
    return Robolectric.buildActivity(
        (Class<DisplayGame>) Class.forName(intent.getComponent().getClassName()), intent).setup();
  }

  /** GETs a URL; returns the status and, for 200, the body. */
  static Object[] get(String url) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    int status = connection.getResponseCode();
    if (status != 200) {
      return new Object[] {status, null};
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try (InputStream in = connection.getInputStream()) {
      in.transferTo(body);
    }
    return new Object[] {status, body.toByteArray()};
  }


  /** Calls a JavaScript interface object of the game's web view from another thread, as the page does. */
  static void js(DisplayGame activity, String name, String method, Object... args) throws Exception {
    Object target = shadowOf(activity.gameWebView).getJavascriptInterface(name);
    Method m = null;
    // Picks a public method by name and parameter count; when several match, the last one found
    // wins.
    for (Method candidate : target.getClass().getMethods()) {
      if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
        m = candidate;
      }
    }
    m.setAccessible(true);
    Method call = m;
    // A separate thread matches how the web view calls JavaScript interfaces off the main thread,
    // so any UI work the interface posts is exercised as it would be in use.
    Thread bridge = new Thread(() -> {
      try {
        call.invoke(target, args);
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
    });
    bridge.start();
    // join waits for the call to return, then waitFor with a condition that is always true runs
    // whatever the call posted to the main looper.
    bridge.join();
    ArcadeTestSupport.waitFor(() -> true);
  }

  @Test
  public void installedGameIsServedFromLoopback() throws Exception {
    Game game = app.getLocalGameManager().findGameById(1001);
    // Downloading the game and saving its installation record make 1001 an installed game before
    // it is played.
    assertTrue(game.download().isSuccess());
    app.getLocalGameManager().saveInstallation(game.getInstallRecord());

    DisplayGame activity = play(game).get();
    assertTrue(activity instanceof DisplayGameLandscape);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
        app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
    assertTrue(activity.loadingDialog.isShowing());
    String pageUrl = shadowOf(activity.gameWebView).getLastLoadedUrl();
    // The page comes from a loopback server on some port, and base is that server's root for the
    // URLs below.
    assertTrue(pageUrl, pageUrl.matches("http://localhost:\\d+/displaygame.html"));
    String base = pageUrl.replace("/displaygame.html", "");

    String page = new String((byte[]) get(pageUrl)[1], "UTF-8");
    // Installed files are served under a host-named path that carries the game version, here
    // version 2.
    String gameUrl = base + "/chat.talmelio.com/games/1001/stacker.swf?talmelio_game_version=2";
    assertTrue(page, page.contains("swfobject.embedSWF('" + gameUrl + "'"));
    // The served SWF must equal the local data file byte for byte.
    assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/1001/stacker.swf")),
        (byte[]) get(gameUrl)[1]);
    // A crossdomain.xml that allows all domains is served from the same root.
    assertTrue(new String((byte[]) get(base + "/crossdomain.xml")[1], "UTF-8")
        .contains("<allow-access-from domain=\"*\"/>"));
  }

  @Test
  public void streamedGameIsEmbeddedFromItsBaseUrl() throws Exception {
    DisplayGame activity = play(app.getLocalGameManager().findGameById(1002)).get();
    // Game 1002, never downloaded here, opens in the portrait subclass and embeds its SWF from the
    // service's /files path.
    assertTrue(activity instanceof DisplayGamePortrait);
    String page = new String((byte[]) get(shadowOf(activity.gameWebView).getLastLoadedUrl())[1], "UTF-8");
    assertTrue(page, page.contains("swfobject.embedSWF('" + server.getBaseUrl()
        + "/files/1002/runner.swf?talmelio_game_version=1'"));
    // The API SWF location appears URL-encoded with Strings.encode as the api_path parameter.
    assertTrue(page, page.contains("&api_path=" + Strings.encode(server.getBaseUrl() + "/files/api/API_AS3.swf")));
  }

  @Test
  public void loadingProgressShowsPercentThenClosesDialog() throws Exception {
    Game game = app.getLocalGameManager().findGameById(900);
    DisplayGame activity = play(game).get();
    // Progress 40 swaps the spinner for the percentage text; progress 100 closes the dialog but
    // leaves the game running.
    js(activity, "progress", "onLoadProgress", 40);
    assertEquals(View.VISIBLE, activity.loadingText.getVisibility());
    assertEquals(View.GONE, activity.loadingSpinner.getVisibility());
    assertEquals("Loading 40%", activity.loadingText.getText().toString());
    js(activity, "progress", "onLoadProgress", 100);
    assertFalse(activity.loadingDialog.isShowing());
    assertFalse(activity.isFinishing());

    DisplayGame cancelled = play(game).get();
    // Cancelling the loading dialog on a second play closes that screen; waitFor gives the finish
    // time to happen.
    cancelled.loadingDialog.cancel();
    ArcadeTestSupport.waitFor(cancelled::isFinishing);
    assertTrue(cancelled.isFinishing());
  }

  @Test
  public void statisticsAreSentAndEarnBadges() throws Exception {
    // Statistics are recorded for the signed-in user, so the test signs in as alice first.
    ArcadeTestSupport.signIn("alice");
    Game game = app.getLocalGameManager().findGameById(1003);
    assertTrue(game.download().isSuccess());
    app.getLocalGameManager().saveInstallation(game.getInstallRecord());
    ActivityController<DisplayGame> controller = play(game);
    DisplayGame activity = controller.get();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    // gems=100 earns badge 401, and its notification opens GameInfo for game 1003 with that badge.
    js(activity, "talmelio", "dispatchJSONMessage", "{\"type\":\"statistic\",\"name\":\"gems\",\"value\":100}");
    ArcadeTestSupport.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
    Notification badge = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals("You earned the Gem Collector badge (5-minute challenge)",
        shadowOf(badge).getContentText().toString());
    Intent opens = shadowOf(badge.contentIntent).getSavedIntent();
    assertEquals(GameInfo.class.getName(), opens.getComponent().getClassName());
    assertEquals(1003, opens.getLongExtra(ArcadeApplication.gameIdExtra, 0));
    assertEquals(401, opens.getLongExtra(ArcadeApplication.badgeIdExtra, 0));

    // Each notification keeps its own badge. The last value is sent on leaving, and the service's values are kept.
    js(activity, "talmelio", "dispatchJSONMessage", "{\"type\":\"statistic\",\"name\":\"score\",\"value\":6000}");
    // score=6000 earns badge 402 in a second, separate notification.
    ArcadeTestSupport.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2);
    Notification second = shadowOf(notifications).getAllNotifications().get(1);
    assertEquals(402, shadowOf(second.contentIntent).getSavedIntent().getLongExtra(ArcadeApplication.badgeIdExtra, 0));
    // Running the full pause, stop and destroy sequence triggers the save; the two rows appear
    // later, so their count is polled.
    controller.pause().stop().destroy();
    SQLiteDatabase db = Database.getDatabase();
    ArcadeTestSupport.waitFor(() -> DatabaseUtils.queryNumEntries(db, "statistic_records") == 2);
    // In these rows, score is statistic 301 with 6000 last sent, and gems is statistic 302 with
    // 100 accumulated.
    assertEquals(6000, DatabaseUtils.longForQuery(db,
        "SELECT last_sent_value FROM statistic_records WHERE user_id=1 AND statistic_id=301", null));
    assertEquals(100, DatabaseUtils.longForQuery(db,
        "SELECT accumulated_value FROM statistic_records WHERE user_id=1 AND statistic_id=302", null));
    // No further badge is notified when the screen closes.
    assertEquals(2, shadowOf(notifications).getAllNotifications().size());
  }

  @Test
  public void eachPlayIsCountedAndReported() throws Exception {
    Game game = app.getLocalGameManager().findGameById(1002);
    // Each play builds and sets up its own DisplayGame, and the controllers are not kept.
    play(game);
    play(game);
    ArcadeTestSupport.waitFor(() -> server.getGameplays(1002) == 2);
    assertEquals(2, server.getGameplays(1002));
    // IFNULL(MAX(...), 0) always yields one row, because longForQuery fails on an empty result
    // while the row has not been written yet.
    ArcadeTestSupport.waitFor(() -> DatabaseUtils.longForQuery(Database.getDatabase(),
        "SELECT IFNULL(MAX(gameplays), 0) FROM user_game_data WHERE game_id=1002", null) == 2);
    assertEquals(2, DatabaseUtils.longForQuery(Database.getDatabase(),
        "SELECT gameplays FROM user_game_data WHERE game_id=1002", null));
  }

  @Test
  public void pageConsoleGoesToLog() throws Exception {
    DisplayGame activity = play(app.getLocalGameManager().findGameById(900)).get();
    // The console interface's warn logs under the tag KONG at WARN level.
    js(activity, "console", "warn", "swf loaded slowly");
    assertTrue(ShadowLog.getLogsForTag("KONG").stream()
        .anyMatch(log -> log.type == Log.WARN && log.msg.equals("swf loaded slowly")));
  }
}
