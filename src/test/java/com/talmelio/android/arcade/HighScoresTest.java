/*
 * Tests the HighScores screen and HighScoreStore against an ArcadeStubServer. The screen-level
 * tests open the activity for a game, wait for its switcher to reach a given child, and build each
 * list row through the adapter into compact text for comparison. They cover the switch between
 * time frames and statistics, the highlighting of the signed-in user's row, retrying after the
 * server returns, and closing when a game has no statistics. The last test builds a store straight
 * from JSON to check how it filters and orders entries.
 */
package com.talmelio.android.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ArcadeStubServer;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {
  private ArcadeStubServer server;
  private ArcadeApplication app;

  @Before
  public void setUp() throws Exception {
    server = ArcadeTestSupport.startServer();
    app = ArcadeTestSupport.load();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private HighScores open(long gameId) {
    return Robolectric.buildActivity(HighScores.class,
        new Intent(app, HighScores.class).putExtra(ArcadeApplication.gameIdExtra, gameId)).setup().get();
  }

  private static void showsChild(HighScores scores, int child) throws Exception {
    // Child 3 appears once rows are listed, child 2 while the server is down (it holds the retry
    // button), and child 1 for the today board in these tests.
    ArcadeTestSupport.waitFor(() -> scores.switcher.getDisplayedChild() == child);
    assertEquals(child, scores.switcher.getDisplayedChild());
  }

  /** Each row as "rank name score level". */
  private static String rows(HighScores scores) {
    ListView list = scores.findViewById(R.id.list);
    StringBuilder rows = new StringBuilder();
    // Passing a null convertView makes the adapter build a fresh row each time, so the text does
    // not depend on the ListView's own layout.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      for (int id : new int[] {R.id.rank, R.id.username, R.id.score, R.id.level}) {
        // The level ends each row with ";" and the other fields are followed by a space, giving
        // for example "1 carol 6100 12;".
        rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.level ? ";" : " ");
      }
    }
    return rows.toString();
  }

  private static int rowColor(HighScores scores, int position) {
    ListView list = scores.findViewById(R.id.list);
    // The cast assumes each row's background is a plain ColorDrawable; the color distinguishes the
    // signed-in user's row.
    return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
  }

  @Test
  public void showsBoardsByTimeFrameAndStatisticWithOwnRowHighlighted() throws Exception {
    LoginTest.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "bob", "secret");
    HighScores scores = open(1003);

    showsChild(scores, 3);
    assertEquals("Gem Quest", ((TextView) scores.findViewById(R.id.high_scores_game_title)).getText().toString());
    assertEquals("score", ((TextView) scores.findViewById(R.id.statistic_dropdown_button)).getText().toString());
    assertEquals("1 carol 6100 12;2 bob 4200 4;", rows(scores));
    // bob is row 1 on the board, so only that row uses light_yellow while carol's row stays white.
    assertEquals(app.getColor(R.color.light_yellow), rowColor(scores, 1));
    assertEquals(app.getColor(R.color.white), rowColor(scores, 0));

    scores.findViewById(R.id.scores_today).performClick();
    showsChild(scores, 1);
    TextView week = scores.findViewById(R.id.scores_week);
    week.performClick();
    showsChild(scores, 3);
    // The checked tab stands out from the others.
    assertEquals(app.getColor(R.color.white), week.getCurrentTextColor());
    assertEquals(app.getColor(R.color.dark_text), ((TextView) scores.findViewById(R.id.scores_today)).getCurrentTextColor());
    assertEquals("1 bob 4200 4;", rows(scores));
    // The friends tab shows because bob is signed in; the guest test expects it to be gone.
    assertEquals(View.VISIBLE, scores.findViewById(R.id.scores_friends).getVisibility());
    scores.findViewById(R.id.scores_friends).performClick();
    assertEquals("1 bob 4200 4;", rows(scores));

    scores.findViewById(R.id.statistic_dropdown).performClick();
    AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
    // Game 1003's only other statistic is gems; picking it reloads the board and shows bob's 75.
    assertEquals(Arrays.asList("gems"), Arrays.asList(shadowOf(picker).getItems()));
    shadowOf(picker).clickOnItem(0);
    showsChild(scores, 3);
    assertEquals("1 bob 75 4;", rows(scores));
  }

  @Test
  public void failedDownloadOffersRetryAndGuestHasNoFriendsTab() throws Exception {
    // The port is kept so the new server listens at the same address the screen already uses,
    // which lets Retry reach it.
    int port = server.getPort();
    server.stop();
    HighScores scores = open(1003);
    assertEquals(View.GONE, scores.findViewById(R.id.scores_friends).getVisibility());
    showsChild(scores, 2);

    server = new ArcadeStubServer(port, new File("stubs/server/data"));
    server.start();
    scores.findViewById(R.id.retry_button).performClick();
    showsChild(scores, 3);
    assertEquals("1 carol 6100 12;2 bob 4200 4;", rows(scores));
  }

  @Test
  public void gameWithoutStatisticsClosesTheScreen() {
    // Game 1001 has no statistics, so the screen finishes on open.
    assertTrue(open(1001).isFinishing());
  }

  @Test
  public void storeKeepsCompleteEntriesPerTimeFrameInOrder() throws Exception {
    // In Turkish, a lowercase I has no dot; the keys stay as the service names them.
    Locale before = Locale.getDefault();
    // The locale is changed only around the constructor, the point where the JSON is read, and is
    // restored right after.
    Locale.setDefault(new Locale("tr", "TR"));
    HighScoreStore store = new HighScoreStore(new JSONObject("{\"success\":true,"
        + "\"today_scores\":[{\"username\":\"a\",\"score\":5,\"level\":2},{\"username\":\"b\",\"score\":9},"
        + "{\"username\":\"c\",\"score\":3,\"level\":1}],"
        + "\"weekly_scores\":[],\"friends_scores\":[null, {\"username\":\"d\",\"score\":1,\"level\":1}]}"));
    Locale.setDefault(before);

    // Entry b has no level and is dropped, so today keeps a and c in their order; c ends up at
    // index 1.
    assertEquals(2, store.getScores(TimeFrame.TODAY).size());
    assertEquals("c", ((HighScoreEntry) store.getScores(TimeFrame.TODAY).get(1)).username);
    assertTrue(store.getScores(TimeFrame.WEEKLY).isEmpty());
    // A missing lifetime key yields an empty list rather than null, and the null in friends_scores
    // is skipped, so d comes first.
    assertTrue(store.getScores(TimeFrame.LIFETIME).isEmpty());
    assertEquals("d", ((HighScoreEntry) store.getScores(TimeFrame.FRIENDS).get(0)).username);
  }
}
