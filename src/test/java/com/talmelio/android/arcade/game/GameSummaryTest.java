/*
 * Parses one summary object with GameSummary and checks each getter, then feeds two bad objects
 * that must each throw JSONException. The JSON uses unquoted keys and single quotes, which
 * org.json's lenient parser accepts.
 */
package com.talmelio.android.arcade.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parsing of the service's mobile_summary.json. */
@RunWith(RobolectricTestRunner.class)
public class GameSummaryTest {
  @Test
  public void parsesRatingsCommentsAndStatistics() throws Exception {
    GameSummary summary = new GameSummary(new JSONObject("{user_rating: 4.7, avg_rating: 3.5, flagged: true,"
        + " has_high_scores: true, statistics: [{'301': 4200}, null],"
        + " new_comments: [{id: 7, content: 'Hi', username: 'bob', avatar_url: 'a.png',"
        + "   created_at: '2026/01/02 03:04:05 +0000'}, null,"
        + "  {content: 'Odd date', username: 'carol', avatar_url: 'c.png', created_at: 'yesterday'}]}"));
    // A user rating of 4.7 reads back as 4, so it is cut to an int rather than rounded.
    assertEquals(4, summary.getUserRating());
    assertEquals(3.5, summary.getAvgRating(), 0);
    assertTrue(summary.isFlagged() && summary.hasHighScores());
    // Null entries are skipped: the two statistics give one record, and the three new_comments
    // give two comments.
    assertEquals(1, summary.getStatistics().size());
    assertEquals(2, summary.getComments().size());
    Comment first = (Comment) summary.getComments().get(0);
    assertEquals(7, first.getId());
    assertEquals(1767323045000L, first.getCreatedAt().getTime());
    Comment second = (Comment) summary.getComments().get(1);
    assertEquals(0, second.getId()); // no id: not flaggable
    // An unreadable created_at only leaves the date null, whereas a non-numeric statistic key or a
    // comment without a username makes the whole constructor throw, as the loop checks.
    assertNull(second.getCreatedAt());

    for (String bad : new String[] {"{statistics: [{'score': 1}]}", "{new_comments: [{content: 'no user'}]}"}) {
      try {
        new GameSummary(new JSONObject(bad));
        fail(bad);
      } catch (JSONException expected) {
        // the whole summary is dropped
      }
    }
  }
}
