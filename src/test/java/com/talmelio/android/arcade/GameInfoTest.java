/*
 * Exercises the GameInfo game page end to end against an ArcadeStubServer started before each
 * test, with the application state loaded by ArcadeTestSupport and image loading paused. Each test
 * opens the page through Robolectric with a game id extra, drives its buttons, menu items and
 * dialogs, and then checks three things: the views, the files and database rows on the device, and
 * what the server itself reports. Sign-in flows are driven by starting LoginActivity, signing in
 * through ArcadeTestSupport, and handing the page an OK result. Asynchronous work is awaited with
 * ArcadeTestSupport.waitFor before anything is asserted. Free space is set with ShadowStatFs so
 * that downloads either fit or fail.
 */
package com.talmelio.android.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talmelio.android.arcade.database.Database;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.library.GameInstallTest;
import com.talmelio.android.arcade.library.InstallLocation;
import com.talmelio.android.net.ApiClient;
import com.talmelio.android.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stubserver.ArcadeStubServer;

/** The game page's jobs, each from GameInfo against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameInfoTest.FrameworkDialogsActivity.class)
public class GameInfoTest {
  /**
   * Robolectric's ShadowActivity.showDialog(int, Bundle) calls onCreateDialog(int) only, which
   * GameInfo leaves alone (it overrides onCreateDialog(int, Bundle) as the framework calls it); this
   * shadow lets the framework's own showDialog run.
   */
  @Implements(Activity.class)
  public static class FrameworkDialogsActivity extends ShadowActivity {
    /**
     * Robolectric injects the Activity instance this shadow stands for, so the reflector below can
     * call methods on the real object.
     */
    @RealObject
    private Activity activity;

    /**
     * Replaces the shadow's own showDialog so the framework version runs, and that version is the
     * one that reaches GameInfo's onCreateDialog(int, Bundle).
     */
    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
      // The reflector calls the unshadowed Activity.showDialog because of @Direct; calling
      // activity.showDialog directly would land back in this shadow and recurse.
      return reflector(ActivityDialogs.class, activity).showDialog(id, args);
    }
  }

  @ForType(Activity.class)
  interface ActivityDialogs {
    @Direct
    boolean showDialog(int id, Bundle args);
  }

  /**
   * Reassigned in downloadFailuresShowReason after the server is stopped, so tearDown always stops
   * a running instance.
   */
  private ArcadeStubServer server;
  private ArcadeApplication app;

  @Before
  public void setUp() throws Exception {
    server = ArcadeTestSupport.startServer();
    app = ArcadeTestSupport.load();
    // Images stay as placeholders: the legacy graphics shadows can't draw the decoded RGB_565 badges.
    app.getImageLoader().pause();
    // Registers 100000 blocks, 50000 of them free, for the internal files directory, which gives
    // downloads room; downloadFailuresShowReason lowers this to 1000 blocks to force the low-space
    // path.
    ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
  }

  @After
  public void tearDown() {
    // downloadFailuresShowReason restarts the server at the end, so this stop still applies to a
    // live server.
    server.stop();
  }

  /**
   * setup() takes the activity through create, start and resume, so the page's views exist when
   * this returns; the long extra selects which game the page shows.
   */
  private GameInfo open(long gameId) throws Exception {
    Intent intent = new Intent(app, GameInfo.class);
    intent.putExtra(ArcadeApplication.gameIdExtra, gameId);
    return Robolectric.buildActivity(GameInfo.class, intent).setup().get();
  }

  private Game game(long id) {
    return app.getLocalGameManager().findGameById(id);
  }

  /** Installs the game as DownloadCompleteTask does. */
  private void install(long id) {
    // download() returns its result directly, and saveInstallation stores the install record, so a
    // page opened afterwards starts out with the game installed.
    assertTrue(game(id).download().isSuccess());
    app.getLocalGameManager().saveInstallation(game(id).getInstallRecord());
  }

  private static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  private static Intent nextStarted(Activity a) {
    return shadowOf(a).getNextStartedActivity();
  }

  /**
   * Arguments alternate key then value, so ("rating", "3") becomes {rating=3}; an odd count throws
   * at keyValues[i + 1]. The assert makes any rejected post fail the test before the page is
   * opened.
   */
  private static void post(String path, String... keyValues) {
    Map<String, String> params = new HashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) {
      params.put(keyValues[i], keyValues[i + 1]);
    }
    assertTrue(ApiClient.getInstance().post(path, params).isSuccess());
  }

  /**
   * Returns the most recently shown dialog of any kind, so each call must come right after the
   * action that opens the dialog being checked.
   */
  private static Dialog latestDialog() {
    return ShadowDialog.getLatestDialog();
  }

  @Test
  public void showsDetailsAndSummary() throws Exception {
    ArcadeTestSupport.signIn("carol"); // carol's 6100 points on the service earn the "High Scorer" badge
    // The rating and the comment are posted before the page opens, so the page has to load them
    // from the server.
    post("/ratings.json", "rateable_id", "1003", "rating", "3");
    post("/games/Talia/gem-quest/comments.json", "comment[content]", "Shiny gems");
    GameInfo info = open(1003);
    ViewGroup comments = info.findViewById(R.id.recent_comments_list);
    // The comment list fills only after the page has opened, so the test waits for its one row
    // before reading any view.
    ArcadeTestSupport.waitFor(() -> comments.getChildCount() == 1);
    View page = info.getWindow().getDecorView();
    assertEquals("Gem Quest", text(page, R.id.game_title));
    assertEquals("Talia", text(page, R.id.game_author));
    assertEquals("Badges are here!", text(page, R.id.game_news));
    assertEquals(View.GONE, info.findViewById(R.id.online_only_info).getVisibility());
    assertEquals("Shiny gems", text(comments.getChildAt(0), R.id.comment));
    // The server's rating of 3 is checked in two places, the Game object and its games table row,
    // and the label switches to the "my rating" text.
    assertEquals(3.0, game(1003).getLocalRating(), 0);
    assertEquals(info.getString(R.string.my_rating_label), text(page, R.id.rating_label));
    Cursor c = Database.getDatabase().rawQuery("SELECT rating FROM games WHERE game_id=1003", null);
    c.moveToFirst();
    assertEquals(3.0, c.getDouble(0), 0);
    c.close();
    assertEquals(View.VISIBLE, info.findViewById(R.id.flag_game_button).getVisibility());
    ViewGroup badges = info.findViewById(R.id.badges_container);
    // Game 1003 shows two badges; only the second carries the earned label, matching carol's 6100
    // points.
    assertEquals(2, badges.getChildCount());
    assertEquals(info.getString(R.string.badge_earned_label), text(badges.getChildAt(1), R.id.badge_difficulty));
    assertFalse(info.getString(R.string.badge_earned_label).equals(text(badges.getChildAt(0), R.id.badge_difficulty)));
    // Game 1002 is the one that shows the online-only notice, which 1003 hides.
    assertEquals(View.VISIBLE, open(1002).findViewById(R.id.online_only_info).getVisibility());
  }

  @Test
  public void downloadButtonInstallsGame() throws Exception {
    GameInfo info = open(1001);
    info.findViewById(R.id.download_button).performClick();
    // The progress bar replaces the download button as soon as the click happens, before any data
    // arrives.
    assertNotNull(info.findViewById(R.id.download_progress_bar));
    ArcadeTestSupport.waitFor(() -> info.findViewById(R.id.play_button) != null);
    assertNotNull(info.findViewById(R.id.play_button));
    assertTrue(new File(app.getFilesDir(), "games/1001/data/levels.txt").isFile());
    // The download lands in a .tmp path first; once the game is installed that path is gone and
    // exactly one install row exists.
    assertFalse(new File(app.getFilesDir(), "games/1001.tmp").exists());
    assertEquals(InstallLocation.INTERNAL_FILE_SYSTEM, game(1001).getInstallRecord().getLocation());
    assertEquals(1, ArcadeTestSupport.installRows(1001));
  }

  @Test
  public void autoInstallAndUpdateBarDownloadAgain() throws Exception {
    Intent intent = new Intent(app, GameInfo.class);
    intent.putExtra(ArcadeApplication.gameIdExtra, 1003L);
    // The auto-install extra starts the download as the page opens, with no button click, so the
    // test only waits for the play button.
    intent.putExtra(ArcadeApplication.autoInstallExtra, true);
    GameInfo auto = Robolectric.buildActivity(GameInfo.class, intent).setup().get();
    ArcadeTestSupport.waitFor(() -> auto.findViewById(R.id.play_button) != null);
    assertTrue(new File(app.getFilesDir(), "games/1003/gems.xml").isFile());

    install(1001);
    // Swapping in an older install record makes the game report an update, which adds an update
    // bar above the play bar.
    game(1001).setInstallRecord(GameInstallTest.olderRecord(1001));
    GameInfo info = open(1001);
    ViewGroup controls = info.findViewById(R.id.game_info_controls);
    assertEquals(2, controls.getChildCount()); // update bar above the play bar
    // Child 0 is the update bar, and its own play_button triggers the re-download; afterwards one
    // control remains and the record reaches version 2.
    controls.getChildAt(0).findViewById(R.id.play_button).performClick();
    ArcadeTestSupport.waitFor(() -> controls.getChildCount() == 1 && info.findViewById(R.id.play_button) != null);
    assertEquals(2, game(1001).getInstallRecord().getVersion());
    assertFalse(game(1001).hasUpdate());
  }

  @Test
  public void downloadFailuresShowReason() throws Exception {
    // With the default 4096-byte blocks of ShadowStatFs, 1000 free blocks is 4096000 bytes.
    ShadowStatFs.registerStats(app.getFilesDir(), 100000, 1000, 1000); // about 4 MB free
    GameInfo info = open(1003);
    info.findViewById(R.id.download_button).performClick();
    // The low-space refusal appears at once after the click, and the download button stays in
    // place.
    assertEquals(info.getString(R.string.download_failed_low_space),
        shadowOf((AlertDialog) latestDialog()).getMessage().toString());
    assertNotNull(info.findViewById(R.id.download_button));
    ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
    server.stop(); // the service goes away
    info.findViewById(R.id.download_button).performClick();
    // A network failure is reported only after the attempt ends and the download button comes
    // back; the game then does not count as launchable.
    ArcadeTestSupport.waitFor(() -> info.findViewById(R.id.download_button) != null);
    assertEquals(info.getString(R.string.download_failed_network),
        shadowOf((AlertDialog) latestDialog()).getMessage().toString());
    assertFalse(game(1003).isLaunchable());
    // Restarts the server so later steps and tearDown have a running one.
    server = ArcadeTestSupport.startServer();
  }

  @Test
  public void uninstallRemovesFilesAndRecord() throws Exception {
    install(1001);
    GameInfo info = open(1001);
    assertNotNull(info.findViewById(R.id.play_button));
    // clickMenuItem returns true only when the activity handled the item; the uninstall deletes
    // the game folder and its database row, and the page falls back to the download button.
    assertTrue(shadowOf(info).clickMenuItem(R.id.uninstall_button));
    assertFalse(new File(app.getFilesDir(), "games/1001").exists());
    assertEquals(0, ArcadeTestSupport.installRows(1001));
    assertNotNull(info.findViewById(R.id.download_button));
  }

  @Test
  public void playStartsGameScreen() throws Exception {
    install(1001);
    GameInfo info = open(1001);
    info.findViewById(R.id.play_button).performClick();
    // The installed game 1001 opens the landscape screen, while online play of 1002 opens the
    // portrait screen and carries the game id.
    assertEquals(DisplayGameLandscape.class.getName(), nextStarted(info).getComponent().getClassName());

    GameInfo online = open(1002);
    online.findViewById(R.id.play_online_button).performClick();
    Intent play = nextStarted(online);
    assertEquals(DisplayGamePortrait.class.getName(), play.getComponent().getClassName());
    assertEquals(1002L, play.getLongExtra(ArcadeApplication.gameIdExtra, 0));

    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    // Clearing the active network makes online play stop and ask the user first, so no activity is
    // started.
    shadowOf(cm).setActiveNetworkInfo(null);
    online.findViewById(R.id.play_online_button).performClick();
    assertNull(nextStarted(online));
    AlertDialog noConnection = (AlertDialog) latestDialog();
    assertEquals(info.getString(R.string.no_connection_message), shadowOf(noConnection).getMessage().toString());
    noConnection.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Try anyway
    // Runs the work queued on the main looper, so that the started activity is recorded before it
    // is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(DisplayGamePortrait.class.getName(), nextStarted(online).getComponent().getClassName());
  }

  @Test
  public void playOfBrokenInstallShowsInvalidGameAndRemovesIt() throws Exception {
    install(1001);
    GameInfo info = open(1001);
    // Deleting the game's swf leaves an install record that points at missing files; the play
    // click then shows the invalid-game message, drops the record and offers the download again.
    assertTrue(new File(app.getFilesDir(), "games/1001/stacker.swf").delete());
    info.findViewById(R.id.play_button).performClick();
    assertNull(nextStarted(info));
    assertEquals(info.getString(R.string.invalid_game_message),
        shadowOf((AlertDialog) latestDialog()).getMessage().toString());
    assertEquals(0, ArcadeTestSupport.installRows(1001));
    assertNotNull(info.findViewById(R.id.download_button));
  }

  /**
   * Reads what the server holds for a game, so the asserts confirm that a rating, comment or flag
   * reached the server and not just local state.
   */
  private JSONObject summary(String gamePath) {
    return ApiClient.getInstance().get("/games/" + gamePath + "/mobile_summary.json").getJson();
  }

  @Test
  public void rateSignsGuestInThenSendsRating() throws Exception {
    GameInfo info = open(1001);
    info.findViewById(R.id.rating_bar).performClick();
    Dialog rate = latestDialog();
    ((android.widget.RatingBar) rate.findViewById(R.id.rating_bar)).setRating(4);
    // The guest's OK opens LoginActivity rather than sending anything; the rating of 4 is held
    // until the login result arrives.
    rate.findViewById(R.id.ok_button).performClick();
    Intent login = nextStarted(info);
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    ArcadeTestSupport.signIn("alice");
    // Delivers an OK result for the login intent, which triggers the held rating; the test then
    // checks that both the local Game and the server show 4 and that the dialog has closed.
    shadowOf(info).receiveResult(login, Activity.RESULT_OK, null);
    ArcadeTestSupport.waitFor(() -> game(1001).getLocalRating() == 4);
    assertEquals(4, summary("PixelWorks/block-stacker").getInt("user_rating"));
    assertEquals(info.getString(R.string.my_rating_label), ((TextView) info.findViewById(R.id.rating_label)).getText().toString());
    assertFalse(rate.isShowing());

    ApiClient.getInstance().clearCookies(); // the service no longer knows the session
    assertTrue(shadowOf(info).clickMenuItem(R.id.rate_button));
    ((android.widget.RatingBar) latestDialog().findViewById(R.id.rating_bar)).setRating(2);
    latestDialog().findViewById(R.id.ok_button).performClick();
    // Once cookies are cleared the server rejects the rating, and the page responds by making the
    // current user a guest and opening the login screen again.
    ArcadeTestSupport.waitFor(() -> app.getSessionManager().getCurrentUser().isGuest());
    assertEquals(LoginActivity.class.getName(), nextStarted(info).getComponent().getClassName());
  }

  @Test
  public void commentSignsGuestInThenPostsComment() throws Exception {
    GameInfo info = open(1001);
    ViewGroup comments = info.findViewById(R.id.recent_comments_list);
    info.findViewById(R.id.add_comment_button).performClick();
    Intent login = nextStarted(info);
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    ArcadeTestSupport.signIn("alice");
    // After the OK login result the comment dialog opens, so latestDialog() is that dialog.
    shadowOf(info).receiveResult(login, Activity.RESULT_OK, null);
    ((EditText) latestDialog().findViewById(R.id.comment)).setText("Great stacking");
    latestDialog().findViewById(R.id.submit_button).performClick();
    ArcadeTestSupport.waitFor(() -> comments.getChildCount() == 1);
    assertEquals("Great stacking", text(comments.getChildAt(0), R.id.comment));
    assertEquals("alice", text(comments.getChildAt(0), R.id.username));
    assertEquals("Great stacking", summary("PixelWorks/block-stacker").getJSONArray("new_comments").getJSONObject(0).getString("content"));

    assertTrue(shadowOf(info).clickMenuItem(R.id.comment_button));
    ((EditText) latestDialog().findViewById(R.id.comment)).setText("  ");
    latestDialog().findViewById(R.id.submit_button).performClick();
    ArcadeTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("blank"));
    // A whitespace-only comment is rejected by the server, and the server's error text appears in
    // a toast while the list keeps its single row.
    assertEquals("The comment has 1 errors:\nContent can't be blank", ShadowToast.getTextOfLatestToast());
    assertEquals(1, comments.getChildCount());
  }

  @Test
  public void longAndManyCommentsOfferTheCommentsPage() throws Exception {
    ArcadeTestSupport.signIn("bob");
    for (int i = 1; i <= 5; i++) {
      // Comment i gets i extra "\nline" parts, so the texts run from 2 lines (i = 1) to 6 lines (i
      // = 5), which mixes short rows with long ones.
      post("/games/PixelWorks/block-stacker/comments.json", "comment[content]", "Comment " + i + "\nline".repeat(i));
    }
    GameInfo info = open(1001);
    ViewGroup comments = info.findViewById(R.id.recent_comments_list);
    ArcadeTestSupport.waitFor(() -> comments.getChildCount() == 5);
    // With five comments loaded the read-all link shows, and both it and a long row's read-more
    // link open Browse at the game's comments path.
    assertEquals(View.VISIBLE, info.findViewById(R.id.read_all_link).getVisibility());
    info.findViewById(R.id.read_all_link).performClick();
    Intent browse = nextStarted(info);
    assertEquals(Browse.class.getName(), browse.getComponent().getClassName());
    assertEquals("/games/PixelWorks/block-stacker/comments", browse.getStringExtra("path"));
    assertEquals(View.GONE, comments.getChildAt(4).findViewById(R.id.read_more).getVisibility());
    View readMore = comments.getChildAt(0).findViewById(R.id.read_more); // five lines
    assertEquals(View.VISIBLE, readMore.getVisibility());
    readMore.performClick();
    assertEquals("/games/PixelWorks/block-stacker/comments", nextStarted(info).getStringExtra("path"));
  }

  @Test
  public void flagCommentAndGame() throws Exception {
    ArcadeTestSupport.signIn("bob");
    post("/games/PixelWorks/block-stacker/comments.json", "comment[content]", "Spam spam");
    ArcadeTestSupport.signIn("alice");
    GameInfo info = open(1001);
    ViewGroup comments = info.findViewById(R.id.recent_comments_list);
    ArcadeTestSupport.waitFor(() -> comments.getChildCount() == 1);
    View comment = comments.getChildAt(0);
    // bob posted the comment and alice, now signed in, flags it; the row is hidden right away,
    // before the server's reply produces the success toast.
    comment.findViewById(R.id.flag_comment).performClick();
    latestDialog().findViewById(R.id.submit_button).performClick();
    assertEquals(View.GONE, comment.getVisibility());
    ArcadeTestSupport.waitFor(() -> info.getString(R.string.flag_comment_successful_message).equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(info.getString(R.string.flag_comment_successful_message), ShadowToast.getTextOfLatestToast());
    Cursor c = Database.getDatabase().rawQuery("SELECT flagged_comments FROM user_game_data WHERE game_id=1001 AND user_id=1", null);
    assertTrue(c.moveToFirst());
    // The flagged row's tag value must appear in the flagged_comments column of the user_game_data
    // row.
    assertTrue(c.getString(0).contains(String.valueOf(comment.getTag())));
    c.close();

    info.findViewById(R.id.flag_game_button).performClick();
    latestDialog().findViewById(R.id.submit_button).performClick();
    // Flagging the game shows the flagged label, hides the flag button, and the server summary
    // then reports flagged as true.
    ArcadeTestSupport.waitFor(() -> info.findViewById(R.id.flagged_label).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, info.findViewById(R.id.flag_game_button).getVisibility());
    assertTrue(summary("PixelWorks/block-stacker").getBoolean("flagged"));
  }

  @Test
  public void badgeDialogAfterSignInOffersDownload() throws Exception {
    GameInfo info = open(1003);
    ViewGroup badges = info.findViewById(R.id.badges_container);
    assertEquals(2, badges.getChildCount());
    // For a guest the all-badges link stays hidden, and tapping a badge sends the user to log in
    // before its dialog opens.
    assertEquals(View.GONE, info.findViewById(R.id.all_badges_link).getVisibility());
    badges.getChildAt(0).performClick();
    Intent login = nextStarted(info);
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    ArcadeTestSupport.signIn("bob"); // 75 of 100 gems on the service
    shadowOf(info).receiveResult(login, Activity.RESULT_OK, null);
    Dialog badge = latestDialog();
    assertTrue(badge.isShowing());
    // The badge's progress is loaded after the dialog opens, so the test waits for bob's 75 to
    // appear in the label.
    ArcadeTestSupport.waitFor(() -> text(badge.getWindow().getDecorView(), R.id.task_progress_label).contains("75"));
    ViewGroup tasks = badge.findViewById(R.id.tasks);
    assertEquals(1, tasks.getChildCount());
    assertTrue(text(tasks.getChildAt(0), R.id.task_label).startsWith("Collect gems"));
    TextView action = badge.findViewById(R.id.play_button);
    // Game 1003 is not installed here, so the badge dialog's action reads as a download, and
    // clicking it installs the game.
    assertEquals(info.getString(R.string.download_button_label), action.getText().toString());
    action.performClick();
    ArcadeTestSupport.waitFor(() -> info.findViewById(R.id.play_button) != null);
    assertTrue(game(1003).isLaunchable());

    assertEquals(View.VISIBLE, info.findViewById(R.id.all_badges_link).getVisibility());
    info.findViewById(R.id.all_badges_link).performClick();
    Intent browse = nextStarted(info);
    assertEquals(Browse.class.getName(), browse.getComponent().getClassName());
    // Once bob is signed in the all-badges link shows and opens Browse at his account path.
    assertEquals("/accounts/bob", browse.getStringExtra("path"));
  }

  @Test
  public void badgeNotificationOpensItsBadge() throws Exception {
    ArcadeTestSupport.signIn("bob");
    Intent intent = new Intent(app, GameInfo.class).putExtra(ArcadeApplication.gameIdExtra, 1003L)
        .putExtra(ArcadeApplication.badgeIdExtra, 402L);
    Robolectric.buildActivity(GameInfo.class, intent).setup();
    Dialog badge = latestDialog();
    assertTrue(badge.isShowing());
    assertEquals("Score 5000 points in one game", text(badge.getWindow().getDecorView(), R.id.badge_description));
  }

  @Test
  public void storageChoiceDecidesWhereNextInstallGoes() throws Exception {
    ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    File external = app.getExternalFilesDir(null);
    // ShadowStatFs uses 4096-byte blocks, so 100000 free blocks is 409600000 bytes, which is
    // 409600000 / 1048576 = 390.6 MB; the 50000 blocks after refresh give 195.3 MB.
    ShadowStatFs.registerStats(external, 200000, 100000, 100000);
    GameInfo info = open(1001);
    assertTrue(shadowOf(info).clickMenuItem(R.id.storage_options_button));
    Dialog storage = latestDialog();
    View page = storage.getWindow().getDecorView();
    // Internal storage is marked as current before any choice is made, and the SD card option
    // shows only because external storage is mounted.
    assertTrue(text(page, R.id.internal_space).endsWith("(current)"));
    assertEquals(View.VISIBLE, storage.findViewById(R.id.external).getVisibility());
    assertEquals("SD card: 390.6 MB free ", text(page, R.id.external_space));
    ShadowStatFs.registerStats(external, 200000, 50000, 50000);
    // Refresh reads the free space again, which picks up the lowered stats without reopening the
    // dialog.
    storage.findViewById(R.id.refresh).performClick();
    assertEquals("SD card: 195.3 MB free ", text(page, R.id.external_space));
    // Choosing the SD card closes the dialog and changes FileUtils' install location, so the next
    // download writes under the external files directory.
    storage.findViewById(R.id.external).performClick();
    assertFalse(storage.isShowing());
    assertEquals(InstallLocation.EXTERNAL_FILE_SYSTEM, FileUtils.getInstallLocation());
    info.findViewById(R.id.download_button).performClick();
    ArcadeTestSupport.waitFor(() -> info.findViewById(R.id.play_button) != null);
    assertTrue(new File(external, "games/1001/stacker.swf").isFile());
    assertEquals(InstallLocation.EXTERNAL_FILE_SYSTEM, game(1001).getInstallRecord().getLocation());
  }
}
