package com.talmelio.android.arcade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.CookieSyncManager;

import com.talmelio.android.arcade.library.Game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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
    CookieSyncManager.createInstance(ArcadeTestSupport.app());
    app = ArcadeTestSupport.load();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** Launches the game as its Play action does and opens the screen it starts. */
  @SuppressWarnings("unchecked")
  private ActivityController<DisplayGame> play(Game game) throws Exception {
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    assertTrue(game.launch(from));
    Intent intent = shadowOf(from).getNextStartedActivity();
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

  @Test
  public void installedGameIsServedFromLoopback() throws Exception {
    Game game = app.getLocalGameManager().findGameById(1001);
    assertTrue(game.download().isSuccess());
    app.getLocalGameManager().saveInstallation(game.getInstallRecord());

    DisplayGame activity = play(game).get();
    assertTrue(activity instanceof DisplayGameLandscape);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
        app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
    assertTrue(activity.loadingDialog.isShowing());
    String pageUrl = shadowOf(activity.gameWebView).getLastLoadedUrl();
    assertTrue(pageUrl, pageUrl.matches("http://localhost:\\d+/displaygame.html"));
    String base = pageUrl.replace("/displaygame.html", "");

    String page = new String((byte[]) get(pageUrl)[1], "UTF-8");
    String gameUrl = base + "/chat.talmelio.com/games/1001/stacker.swf?talmelio_game_version=2";
    assertTrue(page, page.contains("swfobject.embedSWF('" + gameUrl + "'"));
    assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/1001/stacker.swf")),
        (byte[]) get(gameUrl)[1]);
    assertTrue(new String((byte[]) get(base + "/crossdomain.xml")[1], "UTF-8")
        .contains("<allow-access-from domain=\"*\"/>"));
  }
}
