/*
 * Parses a high scores JSON object into one list of entries per TimeFrame value and hands those
 * lists out by time frame.
 */
package com.talmelio.android.arcade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONArray;

final class HighScoreStore {
    private final Map scoresByType = new HashMap();

    public HighScoreStore(JSONObject highScores) {
        for (TimeFrame type : TimeFrame.values()) {
            List scores = new ArrayList();
            // Every time frame gets a list, possibly empty, so getScores returns a list for any
            // TimeFrame value.
            scoresByType.put(type, scores);

            // The key is the constant's name in lower case plus _scores, so a constant named
            // WEEKLY would read weekly_scores.
            JSONArray scoreArray = highScores.optJSONArray(type.name().toLowerCase(Locale.ROOT) + "_scores");
            if (scoreArray != null) {
                for (int i = 0; i < scoreArray.length(); i++) {
                    JSONObject score = scoreArray.optJSONObject(i);
                    // Array elements that are not objects, or that lack username, score or level,
                    // are skipped.
                    if (score != null && score.has("username")
                            && score.has("score") && score.has("level")) {
                        scores.add(new HighScoreEntry(score.optString("username",
                                "undefined"), score.optInt("score", 0), score.optInt(
                                "level", 1)));
                    }
                }
            }
        }
    }

    public final List getScores(TimeFrame type) {
        return (List) scoresByType.get(type);
    }
}
