/*
 * Drives the rating screen under Robolectric, with the stub server started before each test and
 * stopped after it. The test signs in and marks games as played or rated in the shared
 * GameLibrary. It then opens RateGames and reads titles and star counts from the list rows through
 * the two helpers below. Finally it rates the first row through its dialog and checks that the
 * list reorders, that the library holds the new rating, and that the done button closes the
 * screen.
 */
package com.talmelio.android.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.talmelio.android.arcade.library.GameLibrary;

import java.util.ArrayList;
import java.util.List;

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
public class RateGamesTest {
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

  /**
   * Reads only the rows the ListView has laid out as children, so a row scrolled out of view would
   * be missed; the three games used here all fit.
   */
  static List<String> titles(ListView list) {
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      titles.add(ManageGamesTest.text(list.getChildAt(i), R.id.game_title));
    }
    return titles;
  }

  /**
   * row is a child index, not an adapter position; it must be below getChildCount() or getChildAt
   * returns null and the cast call throws.
   */
  static float stars(ListView list, int row) {
    return ((RatingBar) list.getChildAt(row).findViewById(R.id.game_rating_med)).getRating();
  }

  @Test
  public void listsPlayedAndRatedGamesUnratedFirstAndRatesOne() throws Exception {
    ManageGamesTest.signIn(new Intent(ArcadeTestSupport.app(), LoginActivity.class));
    GameLibrary library = ArcadeTestSupport.app().getLocalGameManager();
    // From the titles asserted below, 1001 is Block Stacker, 1002 Sky Runner and 1003 Gem Quest.
    // The two played but unrated games come first, and Sky Runner, rated 4, comes last.
    library.findGameById(1003).getUserData().recordPlay();
    library.findGameById(1001).getUserData().recordPlay();
    library.findGameById(1002).getUserData().setRating(4);

    RateGames rate = Robolectric.buildActivity(RateGames.class).setup().get();
    ManageGamesTest.idle();
    ListView list = rate.getListView();
    assertEquals(List.of("Block Stacker", "Gem Quest", "Sky Runner"), titles(list));
    assertEquals(0f, stars(list, 1), 0.01f);
    assertEquals(4f, stars(list, 2), 0.01f);

    list.getChildAt(0).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(5);
    dialog.findViewById(R.id.ok_button).performClick();
    // The toast marks that the rating went through; waitFor polls until it shows, and only then is
    // the rebuilt list read.
    ArcadeTestSupport.waitFor(() -> "Thanks for rating!".equals(ShadowToast.getTextOfLatestToast()));
    ManageGamesTest.idle();
    // Now rated, the game moves among the rated ones.
    assertEquals(List.of("Gem Quest", "Block Stacker", "Sky Runner"), titles(list));
    assertEquals(5f, stars(list, 1), 0.01f);
    assertEquals(5, library.findGameById(1001).getUserData().getRating());

    // The done button finishes the activity, which isFinishing reports straight away without the
    // activity being destroyed.
    rate.findViewById(R.id.done_rating_button).performClick();
    assertTrue(rate.isFinishing());
  }
}
