package com.talmelio.android.arcade.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.ArcadeTestSupport;
import com.talmelio.android.arcade.R;
import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.ResultCode;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ArcadeStubServer;

/** The rules the game page's install, play and action list rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameInstallTest {
  private ArcadeStubServer server;
  private ArcadeApplication app;
  private GameLibrary library;

  @Before
  public void setUp() throws Exception {
    server = ArcadeTestSupport.startServer();
    app = ArcadeTestSupport.load();
    library = app.getLocalGameManager();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private File games() {
    return new File(app.getFilesDir(), "games");
  }

  /** A downloadable game outside the service's list, its files served from game 1001's folder. */
  private Game unlisted(String files, int totalSize) throws Exception {
    // Builds game 9001 at latest_version 1; files is a JSON array of paths and sizes, and
    // total_size must equal their sum.
    return new Game(new JSONObject().put("id", 9001).put("downloadable", true).put("latest_version", 1)
        .put("base_url", server.getBaseUrl() + "/files/1001").put("files", new JSONArray(files))
        .put("total_size", totalSize));
  }

  @Test
  public void downloadChecksFilesSizeAndPaths() throws Exception {
    String both = "[{'path':'stacker.swf','size':42},{'path':'data/levels.txt','size':48}]";
    // 42 + 48 = 90, so a total of 91 fails, and neither the 9001 folder nor the 9001.tmp folder is
    // left behind.
    Game wrongTotal = unlisted(both, 91);
    assertTrue(wrongTotal.download().isFailure());
    assertEquals(InstallLocation.NONE, wrongTotal.getInstallRecord().getLocation());
    assertFalse(new File(games(), "9001").exists());
    assertFalse(new File(games(), "9001.tmp").exists());

    // A path climbing out with .. fails as ERROR_DATA before anything is written above the games
    // folder.
    Game escaping = unlisted("[{'path':'../../escaped.swf','size':42}]", 42);
    assertEquals(ResultCode.ERROR_DATA, escaping.download());
    assertFalse(new File(app.getFilesDir(), "escaped.swf").exists());
    // A file the server does not have fails as ERROR_HTTP.
    assertEquals(ResultCode.ERROR_HTTP, unlisted("[{'path':'missing.swf','size':1}]", 1).download());

    Game good = unlisted(both, 90);
    assertEquals(ResultCode.SUCCESS, good.download());
    assertEquals(InstallLocation.INTERNAL_FILE_SYSTEM, good.getInstallRecord().getLocation());
    // Nested paths keep their folders: data/levels.txt lands at 9001/data/levels.txt with its 48
    // bytes.
    assertEquals(48, new File(games(), "9001/data/levels.txt").length());
  }

  @Test
  public void invalidAndStrayInstallsAreRemovedOnLoad() throws Exception {
    Game game = library.findGameById(1001);
    assertTrue(game.download().isSuccess());
    library.saveInstallation(game.getInstallRecord());
    // The install starts out valid; deleting one of its files then breaks it for the reload.
    assertTrue(game.validateInstall(library));
    assertTrue(new File(games(), "1001/data/levels.txt").delete());
    assertTrue(new File(games(), "junk").mkdirs());
    assertTrue(new File(games(), "1003.tmp").mkdirs());
    // The reload must drop the broken 1001 install, its database row and its folder, and also
    // delete the unknown junk folder and the leftover 1003.tmp.
    library.load();
    assertFalse(game.isLaunchable());
    assertEquals(0, ArcadeTestSupport.installRows(1001));
    assertFalse(new File(games(), "1001").exists());
    assertFalse(new File(games(), "junk").exists());
    assertFalse(new File(games(), "1003.tmp").exists());
  }

  @Test
  public void listedGameWithoutFilesIsStored() throws Exception {
    // Replaces the stored game list with one game that has no files entry; loading must take the
    // manifest version 5 from it and keep the game.
    try (FileWriter list = new FileWriter(FileUtils.getPath("all_games.json.gz"))) {
      list.write("{\"version\":5,\"as2_api_url\":\"/api\",\"as3_api_url\":\"/api\",\"games_count\":1,"
          + "\"games\":[{\"id\":9002,\"permalink\":\"no-files\",\"title\":\"No Files\",\"requirements\":\"Flash 10.1\"}]}");
    }
    library.load();
    assertEquals(5, app.getManifestVersion());
    assertEquals("No Files", library.findGameById(9002).getTitle());
  }

  /** A record of an older version of the game, as the database holds it. */
  public static InstallationRecord olderRecord(long gameId) {
    // These three columns are read by the InstallationRecord constructor. moveToFirst is needed
    // because a new cursor sits before its first row. Version 1 is what makes the record older in
    // the update case below.
    MatrixCursor c = new MatrixCursor(new String[] {"game_id", "version", "install_location"});
    c.addRow(new Object[] {gameId, 1, "INTERNAL_FILE_SYSTEM"});
    c.moveToFirst();
    InstallationRecord record = new InstallationRecord(c);
    c.close();
    return record;
  }

  @Test
  public void actionListFollowsGameState() throws Exception {
    Game game = library.findGameById(1001);
    // Not installed: install leads, 1003 adds high scores, and 1002, which is not in the
    // downloadable set, leads with play.
    assertArrayEquals(new int[] {R.string.action_install, R.string.action_information, R.string.action_rate,
        R.string.action_comment}, game.getActionIds());
    assertArrayEquals(new int[] {R.string.action_install, R.string.action_information, R.string.action_rate,
        R.string.action_high_scores, R.string.action_comment}, library.findGameById(1003).getActionIds());
    assertArrayEquals(new int[] {R.string.action_play, R.string.action_information, R.string.action_rate,
        R.string.action_comment}, library.findGameById(1002).getActionIds());
    // Once installed, play leads, followed by uninstall and reinstall.
    assertTrue(game.download().isSuccess());
    assertArrayEquals(new int[] {R.string.action_play, R.string.action_uninstall, R.string.action_reinstall,
        R.string.action_information, R.string.action_rate, R.string.action_comment}, game.getActionIds());
    // While busy, play is dropped and uninstall moves to the front.
    game.setBusy(true);
    assertEquals(R.string.action_uninstall, game.getActionIds()[0]);
    game.setBusy(false);
    // An older install record replaces play with uninstall followed by update.
    game.setInstallRecord(olderRecord(1001));
    assertArrayEquals(new int[] {R.string.action_uninstall, R.string.action_update, R.string.action_reinstall,
        R.string.action_information, R.string.action_rate, R.string.action_comment}, game.getActionIds());
  }
}
