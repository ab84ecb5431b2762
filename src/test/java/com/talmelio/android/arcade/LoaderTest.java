/*
 * Exercises the Kongdroid loader activity under Robolectric against a stub arcade server that each
 * test starts in setUp and stops in tearDown. Most tests go through launch, which builds the
 * loader with an intent, fires surfaceCreated on every callback of its video surface, and waits
 * until the loader either starts another screen or shows a dialog. startedClass then reads which
 * screen was chosen without taking the intent off the queue. Other tests run ManifestUpdateTask
 * directly, edit package metadata or remove a package to force the expiry and missing-player
 * paths, or open later screens first to check that they send the user back to the loader.
 */
package com.talmelio.android.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.library.InstallLocation;
import com.talmelio.android.arcade.widgets.StorageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ArcadeStubServer;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
  /**
   * Stub service for the test, replaced in each setUp; every test relies on it answering the
   * loader's requests.
   */
  private ArcadeStubServer server;

  @Before
  public void setUp() throws Exception {
    server = ArcadeTestSupport.startServer();
  }

  @After
  public void tearDown() {
    // Stops the stub so it does not outlive the test that started it.
    server.stop();
  }

  /** Opens the loader as the launcher does, lets its surface appear and waits until it moves on. */
  private Kongdroid launch(Intent intent) throws Exception {
    // setup() runs create, start and resume, so the loader's own start steps have already run
    // before the surface callbacks below are fired.
    Kongdroid activity = Robolectric.buildActivity(Kongdroid.class, intent).setup().get();
    SurfaceView video = activity.findViewById(R.id.loader_video);
    // Robolectric's fake surface holder never creates a surface on its own, so each registered
    // callback is called by hand, with the view's holder, to run whatever the loader does once its
    // surface exists.
    for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(video.getHolder());
    }
    // Either outcome ends the wait: a started screen on the normal paths, or a dialog when a
    // required package is missing or the build has expired.
    ArcadeTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
        || ShadowDialog.getLatestDialog() != null);
    return activity;
  }

  private static String startedClass(Kongdroid activity) {
    // Peeking leaves the intent queued, so a later getNextStartedActivity on the same activity
    // still sees it; the method returns null when nothing was started.
    Intent next = shadowOf(activity).peekNextStartedActivity();
    return next == null ? null : next.getComponent().getClassName();
  }

  @Test
  public void firstLaunchFetchesGameListAndOpensGameList() throws Exception {
    Kongdroid activity = launch(new Intent(Intent.ACTION_MAIN));
    assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.version_label)).getText().toString());
    assertEquals(ManageGames.class.getName(), startedClass(activity));
    ArcadeApplication app = ArcadeTestSupport.app();
    assertTrue(app.getLocalGameManager().isLoaded());
    // With the stub left as it is, the first fetch stores game list version 1, and game 1001 in
    // that list is titled Block Stacker.
    assertEquals(1, app.getManifestVersion());
    assertEquals("Block Stacker", app.getLocalGameManager().findGameById(1001).getTitle());
  }

  @Test
  public void newerGameListOnServiceReplacesStoredOne() throws Exception {
    ArcadeApplication app = ArcadeTestSupport.load();
    // The listener writes the last reported done count to progress[0] and the total to
    // progress[1]; an array is used because a lambda can only capture effectively final locals.
    int[] progress = new int[2];
    app.setEventListener((done, total) -> { progress[0] = done; progress[1] = total; });
    // Raising the stub's version to 2 makes the stored version-1 list outdated, so run() has to
    // fetch the newer list and replace the stored one.
    server.setManifestVersion(2);
    new ManifestUpdateTask(app).run();
    assertEquals(2, app.getManifestVersion());
    // The update reports a total of four steps, and because its last callback has done equal to
    // total, the test knows the update ran to the end.
    assertEquals(4, progress[1]);
    assertEquals(progress[1], progress[0]);
    assertNotNull(app.getLocalGameManager().findGameById(1003));
  }

  @Test
  public void embeddedGamesJoinTheLibrary() {
    // Game 900 is found in the library even though it is embedded, and its install record carries
    // the EMBEDDED location.
    Game embedded = ArcadeTestSupport.load().getLocalGameManager().findGameById(900);
    assertTrue(embedded.isEmbedded());
    assertEquals(InstallLocation.EMBEDDED, embedded.getInstallRecord().getLocation());
  }

  @Test
  public void missingFlashPlayerStopsLaunchWithDialog() throws Exception {
    ArcadeApplication app = ArcadeTestSupport.app();
    // Removing this package from the shadow package manager makes the loader stop and show the
    // flash_required_title dialog instead of moving on.
    shadowOf(app.getPackageManager()).removePackage("com.adobe.flashplayer");
    Kongdroid activity = launch(new Intent(Intent.ACTION_MAIN));
    // No next screen is started when the package is missing.
    assertNull(startedClass(activity));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals(app.getString(R.string.flash_required_title), shadowOf((AlertDialog) dialog).getTitle());
  }

  @Test
  public void loaderOfLoadedAppOpensTheGameListAtOnce() throws Exception {
    // With the library already loaded, setup alone is enough: no surface callbacks or waiting are
    // needed for the loader to start ManageGames.
    ArcadeTestSupport.load();
    Kongdroid activity = Robolectric.buildActivity(Kongdroid.class).setup().get();
    assertEquals(ManageGames.class.getName(), startedClass(activity));
  }

  @Test
  public void storageDialogLetsLaunchGoOn() throws Exception {
    ArcadeApplication app = ArcadeTestSupport.app();
    Kongdroid activity = Robolectric.buildActivity(Kongdroid.class).setup().get();
    // Waits until the app is ready and the library is loaded before forcing the no-storage dialog,
    // so the user's storage choice is the only thing left for the launch to continue.
    ArcadeTestSupport.waitFor(() -> app.isReady() && app.getLocalGameManager().isLoaded());
    activity.showDialog(Kongdroid.NO_STORAGE_DIALOG);
    StorageDialog dialog = (StorageDialog) ShadowDialog.getLatestDialog();
    // Choosing internal storage lets the launch go on, and it ends at the game list.
    dialog.findViewById(R.id.internal).performClick();
    ArcadeTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    assertEquals(ManageGames.class.getName(), startedClass(activity));
  }

  @Test
  public void buildExpiryDate() throws Exception {
    ArcadeApplication app = ArcadeTestSupport.app();
    // Editing the mutable package info changes the metadata the app reads for its build expiry,
    // without needing a different manifest.
    android.os.Bundle metaData = shadowOf(app.getPackageManager())
        .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    // An expiry far in the future only warns with a toast, and the launch still goes on to the
    // game list.
    metaData.putString("TALMELIO_EXPIRES", "12-31-2999");
    Kongdroid activity = launch(new Intent(Intent.ACTION_MAIN));
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Preview Build will expire"));
    assertEquals(ManageGames.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    // An expiry in the past blocks the launch: nothing is started and an expired-build dialog is
    // shown instead.
    metaData.putString("TALMELIO_EXPIRES", "1-1-2000");
    activity = launch(new Intent(Intent.ACTION_MAIN));
    assertNull(startedClass(activity));
    assertEquals("This Build Has Expired", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
  }

  @Test
  public void expiredBuildSendsLaterScreensBackToTheLoader() throws Exception {
    ArcadeApplication app = ArcadeTestSupport.app();
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData.putString("TALMELIO_EXPIRES", "1-1-2000");
    launch(new Intent(Intent.ACTION_MAIN));
    // The library is loaded, but a game page, as a badge notification opens it, still goes to the loader.
    assertTrue(app.getLocalGameManager().isLoaded());
    // create() alone is enough here: even with the library loaded, the game page finishes itself
    // and starts the loader while it is being created.
    GameInfo page = Robolectric.buildActivity(GameInfo.class,
        new Intent(app, GameInfo.class).putExtra(ArcadeApplication.gameIdExtra, 1001L)).create().get();
    assertTrue(page.isFinishing());
    assertEquals(Kongdroid.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void gameLinkOpensGamePage() throws Exception {
    // A browsable view intent for a game page path resolves to game 1001 and opens GameInfo with
    // that id as its extra.
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/games/PixelWorks/block-stacker"));
    view.addCategory(Intent.CATEGORY_BROWSABLE);
    Kongdroid activity = launch(view);
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(GameInfo.class.getName(), next.getComponent().getClassName());
    assertEquals(1001L, next.getLongExtra(ArcadeApplication.gameIdExtra, 0));

    // A view intent without categories opens the game list.
    activity = launch(new Intent(Intent.ACTION_VIEW, view.getData()));
    assertEquals(ManageGames.class.getName(), startedClass(activity));
  }

  @Test
  public void screenOpenedBeforeLoadIsResumedAfterIt() throws Exception {
    Intent scores = new Intent(ArcadeTestSupport.app(), HighScores.class);
    // Opened before the library is loaded, HighScores finishes at once and starts the loader,
    // carrying its own intent in originalIntentExtra.
    HighScores early = Robolectric.buildActivity(HighScores.class, scores).create().get();
    assertTrue(early.isFinishing());
    Intent loader = shadowOf(early).getNextStartedActivity();
    assertEquals(Kongdroid.class.getName(), loader.getComponent().getClassName());
    assertFalse(loader.getParcelableExtra(ArcadeApplication.originalIntentExtra) == null);

    // Launching the loader with that intent makes it go on to the saved HighScores screen instead
    // of the game list.
    Kongdroid activity = launch(loader);
    assertEquals(HighScores.class.getName(), startedClass(activity));
  }
}
