/*
 * Checks which requests the local game server answers, and with which status, using the stub
 * server and a loaded library set up before each test. serve wires a GameRequestHandler and a
 * LocalServer together, and status sends one request and returns only its response code. The first
 * test installs game 1001 and probes allowed paths, bad methods and path shapes, a missing file,
 * and paths that leave the game's folder. The second test reads an embedded game's file out of the
 * app assets.
 */
package com.talmelio.android.arcade.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;

import com.talmelio.android.arcade.ArcadeTestSupport;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.library.GameLibrary;
import com.talmelio.android.net.LocalServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ArcadeStubServer;

@RunWith(RobolectricTestRunner.class)
public class GameRequestHandlerTest {
  private ArcadeStubServer stub;
  private GameLibrary library;

  @Before
  public void setUp() throws Exception {
    stub = ArcadeTestSupport.startServer();
    library = ArcadeTestSupport.load().getLocalGameManager();
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  /** A local server for the game, as DisplayGame starts it. */
  private LocalServer serve(Game game) {
    // The handler is built first and receives the server afterwards through setServer; the caller
    // owns the returned server and must stop it.
    GameRequestHandler handler = new GameRequestHandler(game, library, new DisplayMetrics());
    LocalServer server = new LocalServer(handler);
    handler.setServer(server);
    return server;
  }

  /**
   * getResponseCode sends the request; the body is never read and the connection is not
   * disconnected.
   */
  private static int status(LocalServer server, String method, String path) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(server.buildUrl(path)).openConnection();
    connection.setRequestMethod(method);
    return connection.getResponseCode();
  }

  @Test
  public void installedGameRoutesAndRefusals() throws Exception {
    Game game = library.findGameById(1001);
    // Both the download and the saved install record come before serving, so the handler sees the
    // game as installed.
    game.download();
    library.saveInstallation(game.getInstallRecord());
    LocalServer server = serve(game);

    // The id segment is not matched here: "any" still reaches the installed stacker.swf. A POST
    // through a host-prefixed path and a HEAD for crossdomain.xml also answer 200.
    assertEquals(200, status(server, "GET", "/games/any/stacker.swf"));
    assertEquals(200, status(server, "POST", "/http://relay.example/games/1001/data/levels.txt"));
    assertEquals(200, status(server, "HEAD", "/relay.example/crossdomain.xml"));
    // An unsupported method and a path naming no file inside the game answer 400, while a
    // well-formed name that does not exist answers 404.
    assertEquals(400, status(server, "DELETE", "/games/1001/stacker.swf"));
    assertEquals(400, status(server, "GET", "/games/1001"));
    assertEquals(404, status(server, "GET", "/games/1001/missing.swf"));
    // A folder, a path out of the game's folder, another path.
    assertEquals(403, status(server, "GET", "/games/1001/data"));
    // Raw and percent-encoded .. segments are both refused with 403, as is an asset path that
    // climbs out of its folder and a /files path.
    assertEquals(403, status(server, "GET", "/games/1001/../../../databases/talmelio_arcade.db"));
    assertEquals(403, status(server, "GET", "/games/1001/%2E%2E/1002/x.swf"));
    assertEquals(403, status(server, "GET", "/android_asset/../embedded_games.json"));
    assertEquals(403, status(server, "GET", "/files/1001/stacker.swf"));
    server.stop();
  }

  @Test
  public void embeddedGameIsServedFromAssetsAndAssetsOnlyFromPublic() throws Exception {
    LocalServer server = serve(library.findGameById(900));
    HttpURLConnection connection = (HttpURLConnection) new URL(
        server.buildUrl("/chat.talmelio.com/games/900/game.swf")).openConnection();
    byte[] body;
    try (InputStream in = connection.getInputStream()) {
      // getInputStream throws on an error status, so a refused request fails the test here rather
      // than at the byte comparison.
      body = in.readAllBytes();
    }
    try (InputStream asset = ArcadeTestSupport.app().getAssets().open("talmelio/games/900/game.swf")) {
      // The served body must equal the asset file byte for byte.
      assertArrayEquals(asset.readAllBytes(), body);
    }
    // Direct asset paths are looked up under public/ only.
    assertEquals(403, status(server, "GET", "/android_asset/talmelio/games/900/game.swf"));
    server.stop();
  }
}
