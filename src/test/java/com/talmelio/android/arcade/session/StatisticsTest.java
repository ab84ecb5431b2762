/*
 * Checks how StatisticRecord keeps values for each stat type, when a record is due to be sent, how
 * badges complete, and how StatisticsManager.flush picks records. record builds a bare record from
 * a JSON statistic with no game. The later tests load game 1003 from the stub server for its
 * badges and statistics, take a manager with getInstance, and hand it back with release.
 */
package com.talmelio.android.arcade.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.talmelio.android.arcade.ArcadeTestSupport;
import com.talmelio.android.arcade.badges.Badge;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.statistics.Priority;
import com.talmelio.android.arcade.statistics.Statistic;
import com.talmelio.android.arcade.statistics.StatisticRecord;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ArcadeStubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
  /**
   * The type string is read without regard to case, since "min" acts as MIN below;
   * display_in_table sets the starting priority.
   */
  private static StatisticRecord record(String type, boolean displayInTable) throws Exception {
    return new StatisticRecord(new Statistic(null, new JSONObject().put("id", 1).put("name", "s")
        .put("stat_type", type).put("display_in_table", displayInTable)), 1);
  }

  @Test
  public void typesKeepTheirBestValueAndAreDueUntilSent() throws Exception {
    StatisticRecord max = record("MAX", false);
    StatisticRecord min = record("min", true);
    StatisticRecord replace = record("REPLACE", false);
    StatisticRecord add = record("ADD", false);
    // Submitting 5, 8 and 3: MAX keeps 8, MIN keeps 3, REPLACE keeps the last value 3, and ADD
    // keeps the sum 16.
    for (long value : new long[] {5, 8, 3}) {
      max.submit(value);
      min.submit(value);
      replace.submit(value);
      add.submit(value);
    }
    assertEquals(8, max.getCurrentValue());
    assertEquals(3, min.getCurrentValue());
    assertEquals(3, replace.getCurrentValue());
    assertEquals(16, add.getCurrentValue());
    // The record shown in the table starts at MEDIUM, and the one not shown starts at LOW.
    assertEquals(Priority.LOW, max.getPriority());
    assertEquals(Priority.MEDIUM, min.getPriority());

    // Never sent: due. Sent: not due until a better value and the priority's wait.
    assertTrue(max.isDue() && min.isDue() && add.isDue());
    max.markSent(8);
    assertFalse(max.isDue());
    max.submit(9);
    assertFalse(max.isDue());
    // The service's better value is taken; a worse one is not.
    max.markSent(12);
    // Sending 12 while the current value is 9 lifts the current value to 12. update returns
    // whether the service's value is better, which 11 is not and 20 is, and keeps the better value
    // as the server value.
    assertEquals(12, max.getCurrentValue());
    assertFalse(max.update(11));
    assertTrue(max.update(20));
    assertEquals(20, max.getServerValue());
    // ADD: the sent amount joins the total and the current amount starts again.
    add.markSent(16);
    // After 16 is sent, the 2 submitted next is the whole current value and the server value stays
    // 16.
    add.submit(2);
    assertEquals(2, add.getCurrentValue());
    assertEquals(16, add.getServerValue());
  }

  @Test
  public void badgesCompleteWhenTheServiceAcceptsTheirQuota() throws Exception {
    // The stub server is stopped once the game is loaded, so the badge checks below need no
    // connection.
    ArcadeStubServer server = ArcadeTestSupport.startServer();
    Game game = ArcadeTestSupport.load().getLocalGameManager().findGameById(1003);
    server.stop();
    Badge easy = (Badge) game.getBadges().get(0);
    Badge hard = (Badge) game.getBadges().get(1);
    assertEquals(401, easy.getId());
    StatisticsManager stats = StatisticsManager.getInstance(1, game);

    StatisticRecord score = stats.getRecord(game.getStatistic("score"));
    score.submit(6000);
    // A value that would earn a badge is sent first.
    assertEquals(Priority.CRITICAL, score.getPriority());
    assertFalse(hard.isCompletedBy(stats));
    // The hard badge counts only sent values: the local 6000 never completed it, 4999 sent does
    // not, and 5000 does. The priority then falls from CRITICAL to HIGH.
    score.markSent(4999);
    assertFalse(hard.isCompletedBy(stats));
    score.markSent(5000);
    assertTrue(hard.isCompletedBy(stats));
    assertEquals(Priority.HIGH, score.getPriority());

    Statistic gems = game.getStatistic("gems");
    // For gems, 60 sent earns no badge, and 40 sent afterwards earns the easy one.
    stats.getRecord(gems).markSent(60);
    assertTrue(gems.getBadgesFor(stats).isEmpty());
    stats.getRecord(gems).markSent(40);
    assertEquals(Collections.singleton(easy), gems.getBadgesFor(stats));
    StatisticsManager.release(stats);
  }

  @Test
  public void flushSendsDueRecordsPastTheLimitOfOtherRecords() throws Exception {
    ArcadeStubServer server = ArcadeTestSupport.startServer();
    Game game = ArcadeTestSupport.load().getLocalGameManager().findGameById(1003);
    // flush sends to the stub server as the signed-in user.
    ArcadeTestSupport.signIn("alice");
    StatisticsManager stats = StatisticsManager.getInstance(1, game);
    // Ten due records of low priority come before the score in the map.
    for (int id = 1; id <= 10; id++) {
      stats.getRecord(new Statistic(game, new JSONObject().put("id", id).put("name", "s" + id)));
    }
    stats.getRecord(game.getStatistic("score")).submit(6000);
    // Ten low-priority records come first in the map, yet flush at CRITICAL still sends the score.
    // The one badge the service grants, 402, comes back in the returned collection.
    Collection awarded = stats.flush(Priority.CRITICAL);
    StatisticsManager.release(stats);
    server.stop();
    assertEquals(1, awarded.size());
    assertEquals(402, ((Badge) awarded.iterator().next()).getId());
  }
}
