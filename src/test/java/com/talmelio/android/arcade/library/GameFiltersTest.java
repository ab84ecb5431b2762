/*
 * Checks the library's filters and comparators and the game list's Show More step against the stub
 * catalogue. The play and rating state set in setUp is shared by every test. ids keeps the order
 * filterGames returns, so its expectations show the library's own order, while sorted re-sorts
 * that list with a comparator; a null filter yields all five games here. The last test adds 24
 * games and opens ManageGames to count list rows before and after Show More.
 */
package com.talmelio.android.arcade.library;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.talmelio.android.arcade.ArcadeTestSupport;
import com.talmelio.android.arcade.ManageGames;
import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.session.UserGameData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ArcadeStubServer;

/** The rules the game list rests on: filter flags, sort orders, category and search, Show More. */
@RunWith(RobolectricTestRunner.class)
public class GameFiltersTest {
  private ArcadeStubServer server;
  private GameLibrary library;

  @Before
  public void setUp() throws Exception {
    server = ArcadeTestSupport.startServer();
    // CookieSyncManager.getInstance throws unless createInstance has run, so the singleton is
    // created before the library loads.
    android.webkit.CookieSyncManager.createInstance(ArcadeTestSupport.app());
    library = ArcadeTestSupport.load().getLocalGameManager();
    // Block Stacker played twice; Sky Runner rated 1 star by the user.
    library.findGameById(1001).getUserData().recordPlay();
    library.findGameById(1001).getUserData().recordPlay();
    library.findGameById(1002).getUserData().setRating(1);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * The loop takes Object, so each element is cast to Game to read its id.
   */
  private List<Long> ids(GameFilter filter) {
    List<Long> ids = new ArrayList<>();
    for (Object game : library.filterGames(filter)) {
      ids.add(((Game) game).getId());
    }
    return ids;
  }

  /**
   * The Comparator is raw, and List.sort needs the list from filterGames to be mutable.
   */
  private List<Long> sorted(GameFilter filter, Comparator comparator) {
    List<Game> games = library.filterGames(filter);
    games.sort(comparator);
    List<Long> ids = new ArrayList<>();
    for (Game game : games) {
      ids.add(game.getId());
    }
    return ids;
  }

  @Test
  public void filterFlagsKeepTheGamesTheirLabelsName() {
    assertEquals(List.of(900L), ids(new LaunchableFilter())); // installed
    assertEquals(List.of(1001L, 1003L), ids(new RequiresDownloadFilter())); // downloadable
    // Block Stacker, played twice, is the only game missing from the unplayed list; Sky Runner,
    // rated 1, is the only one missing from the unrated list.
    assertEquals(List.of(1002L, 1003L, 1004L, 900L), ids(new UnplayedFilter())); // not played yet
    assertEquals(List.of(1001L, 1003L, 1004L, 900L), ids(new UnratedFilter())); // not rated yet
    assertEquals(List.of(1003L), ids(new BadgeFilter())); // with badges
    // Poorly rated games (the user's own rating first) are left out; those under judgement only
    // by the stricter Show More step.
    assertEquals(List.of(1001L, 1003L, 1004L, 900L), ids(new RatingThresholdFilter(true)));
    // true drops only 1002, the game with the user's 1-star rating; false also drops 1004.
    assertEquals(List.of(1001L, 1003L, 900L), ids(new RatingThresholdFilter(false)));
    assertEquals(List.of(1001L, 1002L), ids(new PlayedOrRatedFilter())); // played or rated
  }

  @Test
  public void sortOrders() {
    assertEquals(List.of(1003L, 1001L, 900L, 1004L, 1002L), sorted(null, new RatingComparator(false)));
    // Release order is 1003, 1002, 1001, 1004, 900. The offline assertion keeps that order within
    // each group but moves 1003, 1001 and 900 ahead of 1002 and 1004.
    assertEquals(List.of(1003L, 1002L, 1001L, 1004L, 900L), sorted(null, new ReleaseDateComparator(false)));
    assertEquals(List.of(1001L, 1003L, 1002L, 900L, 1004L), sorted(null, new NameComparator(false)));
    assertEquals(List.of(1001L, 1003L, 1002L, 1004L, 900L), sorted(null, new GameplaysComparator(false)));
    // Offline, games that need no connection come first.
    assertEquals(List.of(1003L, 1001L, 900L, 1002L, 1004L), sorted(null, new ReleaseDateComparator(true)));
  }

  @Test
  public void categoryAndSearchFilters() {
    assertEquals(List.of(1001L, 1002L, 1003L), ids(new CategoryFilter("Staff Favorites")));
    assertEquals(List.of(1001L), ids(new CategoryFilter("My Favorites")));
    // Categories match by name, and All Games takes every one of the five games.
    assertEquals(List.of(1001L, 1004L, 900L), ids(new CategoryFilter("Puzzle")));
    assertEquals(5, ids(new CategoryFilter("All Games")).size());
    // A title match ranks above a match in the description.
    assertEquals(List.of(900L, 1001L), sorted(new SearchFilter("blocks"), new SearchMatchComparator(false, "blocks")));
    // A search finds games by a fragment of their text, and one that matches nothing gives an
    // empty list rather than null.
    assertEquals(List.of(1003L), ids(new SearchFilter("talia")));
    assertEquals(List.of(), ids(new SearchFilter("zzz")));
  }

  @Test
  public void showMoreStepsLetInGamesUnderJudgement() throws Exception {
    // With at least 20 well rated games, the list sorted by rating first leaves out those under
    // judgement; Show More takes the next step, which lets them in.
    JSONObject json = new JSONObject("{\"title\":\"Extra\",\"author\":\"x\",\"category\":\"Puzzle\","
        + "\"rating\":4,\"under_judgement\":false,\"position\":100,\"downloadable\":true}");
    for (int i = 0; i < 24; i++) {
      // The same JSONObject is changed each round; ids 2000 and 2001 are under judgement and the
      // other 22 are not.
      json.put("id", 2000 + i).put("under_judgement", i < 2);
      Game game = new Game(json);
      game.setUserData(new UserGameData(0, 2000 + i));
      // Adds straight to the library's games field, which this test reaches by sharing the
      // package.
      library.games.add(game);
    }
    ManageGames games = Robolectric.buildActivity(ManageGames.class).setup().get();
    ListView list = games.getListView();
    HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
    // For a footer position, HeaderViewListAdapter.getView returns the footer view itself, so the
    // button found here is the one the list shows.
    View showMore = adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.show_more_button);
    // 24 games two to a row, after the header row (Sky Runner is rated poorly by the user).
    assertEquals(1 + 12, adapter.getWrappedAdapter().getCount());
    // Before Show More the button is visible; one click adds a row of the games let in, and the
    // button then hides.
    assertEquals(View.VISIBLE, showMore.getVisibility());
    showMore.performClick();
    assertEquals(1 + 13, adapter.getWrappedAdapter().getCount());
    assertEquals(View.GONE, showMore.getVisibility());
  }
}
