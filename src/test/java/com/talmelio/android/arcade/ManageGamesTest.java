/*
 * Tests the ManageGames game list against the stub server, with the library loaded before each
 * test and a tall, narrow screen by default. The helpers read the list as the user sees it: pods
 * walks the list's children after the first, keeps only rows tagged with tag_list_row and collects
 * their visible cells, while titles reads each pod's title. idle is called after each action
 * before the UI is read, and act and signIn drive the long-press action dialog and the sign-in
 * screen. The tests cover sorting, filters, categories, search, row taps and actions, the options
 * menu, the offline mark, the scroll overlay and the rate nag.
 */
package com.talmelio.android.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.LayerDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.widgets.CommentDialog;
import com.talmelio.android.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ArcadeStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1200dp")
public class ManageGamesTest {
  /**
   * Stub service, started fresh in setUp and stopped in tearDown.
   */
  private ArcadeStubServer server;

  @Before
  public void setUp() throws Exception {
    server = ArcadeTestSupport.startServer();
    ArcadeTestSupport.load();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** The game pods the list shows, in screen order. */
  static List<View> pods(ListView list) {
    List<View> pods = new ArrayList<>();
    // Index 0 is skipped, so the first child is never read as a row; of the rest, only children
    // whose tag_list_row tag is TRUE count as rows.
    for (int i = 1; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      // Boolean.TRUE.equals also returns false for a missing (null) tag, so untagged children are
      // skipped without a cast.
      if (Boolean.TRUE.equals(child.getTag(R.id.tag_list_row))) {
        ViewGroup row = (ViewGroup) child;
        for (int j = 0; j < row.getChildCount(); j++) {
          // Hidden cells are left out, so a row with three cells of which two are visible adds two
          // pods.
          if (row.getChildAt(j).getVisibility() == View.VISIBLE) {
            pods.add(row.getChildAt(j));
          }
        }
      }
    }
    return pods;
  }

  static List<String> titles(ListView list) {
    List<String> titles = new ArrayList<>();
    for (View pod : pods(list)) {
      titles.add(text(pod, R.id.game_title));
    }
    return titles;
  }

  static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  static void idle() throws InterruptedException {
    // The condition is true at once, so this returns as soon as waitFor first checks it; tests use
    // it to settle the UI after an action.
    ArcadeTestSupport.waitFor(() -> true);
  }

  @Test
  public void listShowsPodsFeaturedGameCategoryAndVersion() throws Exception {
    ManageGames games = Robolectric.buildActivity(ManageGames.class).setup().get();
    idle();
    ListView list = games.getListView();
    // With the default rating sort (sort_rating is checked below), the list reads Gem Quest, Block
    // Stacker, Sky Runner.
    assertEquals(List.of("Gem Quest", "Block Stacker", "Sky Runner"), titles(list));
    View gem = pods(list).get(0);
    View sky = pods(list).get(2);
    // Gem Quest is new and has badges but is not online-only; Sky Runner is online-only and not
    // new, and its new icon is INVISIBLE rather than GONE, so it keeps its space.
    assertEquals(View.VISIBLE, gem.findViewById(R.id.game_new_icon).getVisibility());
    assertEquals(View.VISIBLE, gem.findViewById(R.id.game_has_badges_icon).getVisibility());
    assertEquals(View.GONE, gem.findViewById(R.id.game_online_only_icon).getVisibility());
    assertEquals(View.VISIBLE, sky.findViewById(R.id.game_online_only_icon).getVisibility());
    assertEquals(View.INVISIBLE, sky.findViewById(R.id.game_new_icon).getVisibility());
    android.widget.RatingBar stars = gem.findViewById(R.id.game_rating_red);
    // The red rating bar must show about 4.7 stars, give or take 0.1.
    assertEquals(4.7f, stars.getRating(), 0.1f);
    // The icon comes from the service and is kept in the game's cache folder.
    ImageView icon = gem.findViewById(R.id.game_icon);
    // The icon arrives after the list is shown, so the test waits until it becomes a LayerDrawable
    // and then checks that a copy is kept under the cache folder for game 1003.
    ArcadeTestSupport.waitFor(() -> icon.getDrawable() instanceof LayerDrawable);
    assertTrue(icon.getDrawable() instanceof LayerDrawable);
    assertTrue(FileUtils.exists(FileUtils.getGameCacheDir() + "/1003/icon"));

    // The featured slot sits outside the list, in featuredContainer, and shows Block Stacker.
    View featured = games.featuredContainer.findViewById(R.id.featured_game);
    assertEquals(View.VISIBLE, featured.getVisibility());
    assertEquals("Block Stacker", text(featured, R.id.game_title));
    assertEquals("Staff Favorites", text(games.getListView(), R.id.category_name));
    // Loading the list ends with a toast that names its version.
    assertEquals("Game list version 1", ShadowToast.getTextOfLatestToast());
    assertTrue(((RadioButton) games.findViewById(R.id.sort_rating)).isChecked());
    assertEquals(View.GONE, games.showMoreButton.getVisibility());
  }

  /**
   * Runs on a smaller, denser screen (the qualifier below) so the rating bar and its label have
   * less room than by default.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void featuredRowAndPodShowAllFiveStarsAndTheRatingOnOneLine() throws Exception {
    ManageGames games = Robolectric.buildActivity(ManageGames.class).setup().get();
    idle();
    // The same checks run for the featured row and for the second pod, both of which show Block
    // Stacker.
    for (View row : List.of(games.featuredContainer.findViewById(R.id.featured_game), pods(games.getListView()).get(1))) {
      assertEquals("Block Stacker", text(row, R.id.game_title));
      View stars = row.findViewById(R.id.game_rating_red);
      TextView label = row.findViewById(R.id.game_rating_string);
      // Each star is as wide as it is high, and the bar keeps room for all five.
      assertTrue(stars.getWidth() >= 5 * stars.getHeight());
      assertEquals("(4.20)", label.getText().toString());
      // The label must fit on a single line.
      assertEquals(1, label.getLineCount());
      // The label has to be at least as wide as its text measured with its own paint, or the text
      // would wrap or be cut.
      assertTrue(label.getWidth() >= label.getPaint().measureText("(4.20)"));
    }
  }

  @Test
  public void sortByNewestReordersAnimatesAndIsKept() throws Exception {
    // The controller is kept so this activity can be fully destroyed before a second instance
    // checks that the sort choice was saved.
    ActivityController<ManageGames> controller = Robolectric.buildActivity(ManageGames.class).setup();
    ManageGames games = controller.get();
    idle();
    ((RadioButton) games.findViewById(R.id.sort_newest)).performClick();
    // Right after the click, both the list and the featured container are animating.
    assertTrue(games.getListView().getAnimation() != null && games.featuredContainer.getAnimation() != null);
    idle();
    // The overlay listener hid the progress view and cleared the animations at the end.
    assertEquals(View.GONE, games.progressView.getVisibility());
    assertEquals(null, games.getListView().getAnimation());
    assertEquals(null, games.featuredContainer.getAnimation());
    // Sorted by newest, Sky Runner moves above Block Stacker.
    assertEquals(List.of("Gem Quest", "Sky Runner", "Block Stacker"), titles(games.getListView()));
    assertEquals("Ad 1", ((TextView) games.findViewById(R.id.admob_ad)).getText().toString());
    // Destroying the activity before building a new one shows that the newest sort survives beyond
    // one instance.
    controller.pause().stop().destroy();

    ManageGames again = Robolectric.buildActivity(ManageGames.class).setup().get();
    idle();
    assertTrue(((RadioButton) again.findViewById(R.id.sort_newest)).isChecked());
    assertEquals(List.of("Gem Quest", "Sky Runner", "Block Stacker"), titles(again.getListView()));
  }

  @Test
  public void filtersDialogNarrowsTheList() throws Exception {
    ManageGames games = Robolectric.buildActivity(ManageGames.class).setup().get();
    idle();
    games.findViewById(R.id.filter_button).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ListView items = dialog.getListView();
    // The filter dialog offers six items, and item 4 is the badges filter.
    assertEquals(6, items.getCount());
    assertEquals("With badges", items.getItemAtPosition(4));
    shadowOf(dialog).clickOnItem(4);
    idle();
    // Choosing badges leaves only Gem Quest, and the filter button switches to its "on" icon.
    assertEquals(List.of("Gem Quest"), titles(games.getListView()));
    assertEquals(R.drawable.filter_icon_on,
        shadowOf(games.findViewById(R.id.filter_button).getBackground()).getCreatedFromResId());
    // Including poorly rated games lets the game under judgement in; a second tap takes badges off.
    shadowOf(dialog).clickOnItem(5);
    shadowOf(dialog).clickOnItem(4);
    // The positive button applies the choices: item 5 was tapped once and item 4 twice, so only
    // item 5 stays on.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(List.of("Gem Quest", "Block Stacker", "Sky Runner"), titles(games.getListView()));
    // With only item 5 left on, the stored flags equal 32.
    assertEquals(32, games.filterFlags);
  }

  @Test
  public void categoryChooserShowsTheCategory() throws Exception {
    ManageGames games = Robolectric.buildActivity(ManageGames.class).setup().get();
    idle();
    // Tapping the category box opens a chooser dialog whose items are read below in order.
    games.findViewById(R.id.game_category_box).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    List<Object> names = new ArrayList<>();
    for (int i = 0; i < dialog.getListView().getCount(); i++) {
      names.add(dialog.getListView().getItemAtPosition(i));
    }
    // Too few games played twice for "My Favorites".
    assertEquals(List.of("All Games", "Staff Favorites", "Action", "Puzzle"), names);
    // Item 3 is Puzzle; the header shows its name and the list shows its three games.
    shadowOf(dialog).clickOnItem(3);
    idle();
    assertEquals("Puzzle", text(games.getListView(), R.id.category_name));
    assertEquals(List.of("Block Stacker", "Starter Blocks", "Word Garden"), titles(games.getListView()));
  }

  @Test
  public void searchShowsResultsAndIsCleared() throws Exception {
    ManageGames games = Robolectric.buildActivity(ManageGames.class).setup().get();
    idle();
    games.findViewById(R.id.search_button).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The dialog's custom view is the search field.
    EditText input = (EditText) shadowOf(dialog).getView();
    input.setText("garden");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    ListView list = games.getListView();
    assertEquals(List.of("Word Garden"), titles(list));
    // In search mode, the header shows a results line, hides the category box and shows a back
    // button.
    assertEquals("Results for \"garden\"", text(list, R.id.search_results_text));
    assertEquals(View.VISIBLE, list.findViewById(R.id.search_results_text).getVisibility());
    assertEquals(View.GONE, list.findViewById(R.id.game_category_box).getVisibility());
    assertEquals(View.VISIBLE, list.findViewById(R.id.back_button).getVisibility());
    // The back button ends the search and restores All Games, which lists all five games, not just
    // the three seen under the default filter.
    list.findViewById(R.id.back_button).performClick();
    idle();
    assertEquals(List.of("Gem Quest", "Block Stacker", "Sky Runner", "Starter Blocks", "Word Garden"), titles(list));

    // The search key opens the same search dialog again.
    games.onKeyUp(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) shadowOf(dialog).getView()).setText("zzz");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    // A search with no match keeps the results line and changes its text to say that nothing was
    // found.
    assertEquals("No games found for \"zzz\"", text(list, R.id.search_results_text));
    // The back key also ends the search and returns to All Games.
    games.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();
    assertEquals(View.GONE, list.findViewById(R.id.search_results_text).getVisibility());
    assertEquals("All Games", text(list, R.id.category_name));
  }

  /** Long-presses the pod and picks the action with the given label. */
  static void act(ManageGames games, View pod, String action) {
    // The long press opens an action dialog, and the action is found by its label; if no item
    // matches, an AssertionError fails the test instead of silently doing nothing.
    pod.performLongClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ListView items = dialog.getListView();
    for (int i = 0; i < items.getCount(); i++) {
      if (action.equals(items.getItemAtPosition(i))) {
        shadowOf(dialog).clickOnItem(i);
        return;
      }
    }
    throw new AssertionError(action + " not offered");
  }

  /** Signs in through the sign-in screen the activity asked for. */
  static void signIn(Intent request) throws Exception {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
    // authenticate is called directly rather than through the form, and the wait ends once the
    // current user is no longer a guest.
    login.authenticate("alice", "secret");
    ArcadeTestSupport.waitFor(() -> !ArcadeTestSupport.app().getSessionManager().getCurrentUser().isGuest());
  }

  @Test
  public void rowTapInfoAndLongPressActions() throws Exception {
    ManageGames games = Robolectric.buildActivity(ManageGames.class).setup().get();
    idle();
    ShadowActivity shadow = shadowOf(games);
    View gem = pods(games.getListView()).get(0);
    View sky = pods(games.getListView()).get(2);
    // A plain tap on a pod opens GameInfo for that game without auto-install; the info hotspot
    // does the same for Sky Runner, id 1002.
    gem.performClick();
    Intent info = shadow.getNextStartedActivity();
    assertEquals(GameInfo.class.getName(), info.getComponent().getClassName());
    assertEquals(1003L, info.getLongExtra(ArcadeApplication.gameIdExtra, 0));
    assertFalse(info.getBooleanExtra(ArcadeApplication.autoInstallExtra, true));
    sky.findViewById(R.id.game_info_hotspot).performClick();
    assertEquals(1002L, shadow.getNextStartedActivity().getLongExtra(ArcadeApplication.gameIdExtra, 0));

    gem.performLongClick();
    ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    List<Object> actions = new ArrayList<>();
    for (int i = 0; i < items.getCount(); i++) {
      actions.add(items.getItemAtPosition(i));
    }
    // For Gem Quest the long-press dialog offers exactly these five actions, in this order.
    assertEquals(List.of("Install", "Information", "Rate", "High scores", "Comment"), actions);
    // Install opens the same GameInfo page as a tap, but with autoInstallExtra set to true.
    act(games, gem, "Install");
    info = shadow.getNextStartedActivity();
    assertEquals(1003L, info.getLongExtra(ArcadeApplication.gameIdExtra, 0));
    assertTrue(info.getBooleanExtra(ArcadeApplication.autoInstallExtra, false));
    act(games, gem, "High scores");
    assertEquals(HighScores.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    // Play on Sky Runner opens the portrait game display.
    act(games, sky, "Play");
    assertEquals(DisplayGamePortrait.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

    // A guest is asked to sign in first, for a comment and for a rating, and is then taken back.
    act(games, gem, "Comment");
    Intent signInRequest = shadow.getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), signInRequest.getComponent().getClassName());
    signIn(signInRequest);
    // Feeding RESULT_OK back for the sign-in request lets the activity go on with the comment that
    // was put off.
    shadow.receiveResult(signInRequest, Activity.RESULT_OK, null);
    idle();
    // Robolectric's showDialog builds dialogs through onCreateDialog(int) only, so the comment
    // dialog is checked by its id and built as the platform would.
    assertEquals(Integer.valueOf(7), shadow.getLastShownDialogId());
    // Asking for dialog 7 with the arguments for game 1003 must produce a CommentDialog.
    assertTrue(games.onCreateDialog(7, CommentDialog.createArguments(games.gameManager.findGameById(1003)))
        instanceof CommentDialog);

    // Logging out again makes the rate action ask for sign-in as well.
    games.sessionManager.logout();
    act(games, gem, "Rate");
    Dialog rate = ShadowDialog.getLatestDialog();
    ((android.widget.RatingBar) rate.findViewById(R.id.rating_bar)).setRating(2);
    // Pressing OK with a rating of 2 as a guest starts the sign-in screen; once signed in, the
    // rating is sent and its thank-you toast is awaited.
    rate.findViewById(R.id.ok_button).performClick();
    signInRequest = shadow.getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), signInRequest.getComponent().getClassName());
    signIn(signInRequest);
    shadow.receiveResult(signInRequest, Activity.RESULT_OK, null);
    idle();
    ArcadeTestSupport.waitFor(() -> "Thanks for rating!".equals(ShadowToast.getTextOfLatestToast()));
    idle();
    // Rated 2 by the user, the game now falls below the rating threshold of the list.
    assertEquals(2, games.gameManager.findGameById(1003).getUserData().getRating());
    // Rated 2, Gem Quest drops out of the list, leaving the other two games in order.
    assertEquals(List.of("Block Stacker", "Sky Runner"), titles(games.getListView()));
  }

  @Test
  public void optionsMenuOpensEachScreenAndSignsOut() throws Exception {
    ManageGames games = Robolectric.buildActivity(ManageGames.class).setup().get();
    idle();
    ShadowActivity shadow = shadowOf(games);
    // The PopupMenu only supplies an empty Menu; the activity then inflates and prepares it as it
    // would its own options menu.
    Menu menu = new PopupMenu(games, games.getListView()).getMenu();
    games.onCreateOptionsMenu(menu);
    games.onPrepareOptionsMenu(menu);
    // For a guest, sign in is visible and sign out is hidden.
    assertTrue(menu.findItem(R.id.sign_in_button).isVisible());
    assertFalse(menu.findItem(R.id.sign_out_button).isVisible());

    shadow.clickMenuItem(R.id.sign_in_button);
    assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    shadow.clickMenuItem(R.id.storage_options_button);
    // Storage options shows dialog 2, and filters opens the same six-item dialog as the filter
    // button.
    assertEquals(Integer.valueOf(2), shadow.getLastShownDialogId());
    shadow.clickMenuItem(R.id.filters_button);
    assertEquals(6, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    shadow.clickMenuItem(R.id.rate_games_button);
    assertEquals(RateGames.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

    // My profile asks a guest to sign in, then opens the profile page in the browser.
    shadow.clickMenuItem(R.id.profile_options_button);
    Intent signInRequest = shadow.getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), signInRequest.getComponent().getClassName());
    signIn(signInRequest);
    shadow.receiveResult(signInRequest, Activity.RESULT_OK, null);
    // After the sign-in result, the profile opens in Browse at the signed-in user's account path.
    Intent profile = shadow.getNextStartedActivity();
    assertEquals(Browse.class.getName(), profile.getComponent().getClassName());
    assertEquals("/accounts/alice", profile.getStringExtra("path"));
    // Preparing the menu again reflects the signed-in state, so sign out becomes visible.
    games.onPrepareOptionsMenu(menu);
    assertTrue(menu.findItem(R.id.sign_out_button).isVisible());

    shadow.clickMenuItem(R.id.sign_out_button);
    assertEquals("You have signed out.", ShadowToast.getTextOfLatestToast());
    assertTrue(games.sessionManager.getCurrentUser().isGuest());
    // After signing out, the list shows the default three games again.
    assertEquals(List.of("Gem Quest", "Block Stacker", "Sky Runner"), titles(games.getListView()));
  }

  @Test
  public void offlineMarkShowsAndTapRetries() throws Exception {
    // The controller is kept so the activity can be paused and resumed after the network changes.
    ActivityController<ManageGames> controller = Robolectric.buildActivity(ManageGames.class).setup();
    ManageGames games = controller.get();
    idle();
    View mark = games.findViewById(R.id.connection_status);
    assertEquals(View.INVISIBLE, mark.getVisibility());
    ConnectivityManager connectivity = (ConnectivityManager) games.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The current network is saved so it can be restored later in the test.
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    // A null active network counts as offline; pausing and resuming makes the activity check the
    // connection again.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    controller.pause().resume();
    idle();
    assertEquals(View.VISIBLE, mark.getVisibility());
    // Offline, the streamed game is drawn disabled and no game that can't be played is featured.
    View sky = pods(games.getListView()).get(2);
    // Offline, the streamed Sky Runner pod is drawn with the disabled background, and the featured
    // slot is hidden.
    assertEquals(R.drawable.game_pod_disabled,
        shadowOf(sky.findViewById(R.id.background).getBackground()).getCreatedFromResId());
    assertEquals(View.GONE, games.featuredContainer.findViewById(R.id.featured_game).getVisibility());

    shadowOf(connectivity).setActiveNetworkInfo(network);
    // With the network restored, tapping the mark retries: the mark hides, the pod gets its normal
    // background and the featured game returns.
    mark.performClick();
    idle();
    assertEquals(View.INVISIBLE, mark.getVisibility());
    sky = pods(games.getListView()).get(2);
    assertEquals(R.drawable.game_pod, shadowOf(sky.findViewById(R.id.background).getBackground()).getCreatedFromResId());
    assertEquals(View.VISIBLE, games.featuredContainer.findViewById(R.id.featured_game).getVisibility());
  }

  static MotionEvent touch(int action, int[] at, int dy) {
    // Places the touch 20 px right of the list's left edge and 250 px below its top, minus dy; a
    // larger dy moves the finger up and scrolls the list down, so at dy 200 the touch is 50 px
    // below the top.
    return MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, at[0] + 20, at[1] + 250 - dy, 0);
  }

  /**
   * Runs on a shorter screen so the list is long enough to scroll and show the overlay.
   */
  @Test
  @Config(qualifiers = "w320dp-h560dp")
  public void scrollOverlayShowsRatingOrMonth() throws Exception {
    ManageGames games = Robolectric.buildActivity(ManageGames.class).setup().get();
    idle();
    View overlay = games.findViewById(R.id.list_overlay);
    View newest = games.findViewById(R.id.sort_newest);
    int[] at = new int[2];
    games.getListView().getLocationInWindow(at);
    games.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at, 0));
    // Ten moves of 20 px each drag the list 200 px in total.
    for (int dy = 20; dy <= 200; dy += 20) {
      games.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, at, dy));
    }
    idle();
    assertEquals(View.VISIBLE, overlay.getVisibility());
    // The overlay names the rating of the game scrolled to, to the nearest quarter star.
    ListView list = games.getListView();
    // Reads the adapter item one past the first visible position; this is the game the overlay is
    // expected to name.
    Game rated = (Game) list.getAdapter().getItem(list.getFirstVisiblePosition() + 1);
    // Rounds to the nearest quarter star: a rating of 4.3 gives round(17.2) = 17, then 17 / 4.0 =
    // 4.25, so the text is "4.25 stars".
    assertEquals(Math.round(4 * rated.getDisplayRating()) / 4.0 + " stars", text(overlay, R.id.game_rating_string));
    // Lifting the finger hides the overlay again.
    games.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, at, 200));
    idle();
    assertEquals(View.GONE, overlay.getVisibility());

    // Sorted by newest, the overlay names the month the game came out.
    newest.performClick();
    idle();
    games.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at, 0));
    for (int dy = 20; dy <= 200; dy += 20) {
      games.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, at, dy));
    }
    idle();
    assertEquals(View.VISIBLE, overlay.getVisibility());
    Game top = (Game) list.getAdapter().getItem(list.getFirstVisiblePosition() + 1);
    // Formats the game's published date as the full month name followed by the four-digit year,
    // using the default locale.
    assertEquals(new java.text.SimpleDateFormat("MMMM yyyy").format(new java.util.Date(top.getPublishedDate())),
        text(overlay, R.id.list_overlay_text));
  }

  @Test
  public void rateNagAfterEnoughLaunchesOpensRateGames() throws Exception {
    // One recorded play for game 1001 together with a stored count of 3 sets up the nag for the
    // next two launches.
    ArcadeTestSupport.app().getLocalGameManager().findGameById(1001).getUserData().recordPlay();
    SharedPreferences prefs = ArcadeApplication.getPreferences();
    prefs.edit().putInt("ratenag_last", 3).commit();
    ManageGames games = Robolectric.buildActivity(ManageGames.class).setup().get();
    // The fourth launch shows no dialog and only raises the stored count to 4.
    assertEquals(null, shadowOf(games).getLastShownDialogId());
    assertEquals(4, prefs.getInt("ratenag_last", 0));

    games = Robolectric.buildActivity(ManageGames.class).setup().get();
    // The fifth launch shows the nag (dialog 5), built as the platform would.
    assertEquals(Integer.valueOf(5), shadowOf(games).getLastShownDialogId());
    // The fifth launch shows dialog 5 and resets the count to 0.
    assertEquals(0, prefs.getInt("ratenag_last", -1));
    AlertDialog nag = (AlertDialog) games.onCreateDialog(5, null);
    nag.show();
    ((CheckBox) nag.findViewById(R.id.optout)).setChecked(true);
    nag.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(RateGames.class.getName(), shadowOf(games).getNextStartedActivity().getComponent().getClassName());
    assertTrue(prefs.getBoolean("ratenag_optout", false));
  }
}
