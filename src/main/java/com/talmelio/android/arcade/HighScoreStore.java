package com.talmelio.android.arcade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.a.c;
import org.a.f;

/**
 * Holds the parsed high scores, one list for each TimeFrame.
 */
final class HighScoreStore {
    private final Map scoresByType = new HashMap();

    public HighScoreStore(c highScores) {
        for (TimeFrame type : TimeFrame.values()) {
            List scores = new ArrayList();
            // A list is stored for every TimeFrame before anything is read, so getScores never
            // returns null for a TimeFrame value.
            scoresByType.put(type, scores);

            // Key is the lowercase enum name plus "_scores".
            f scoreArray = highScores.l(type.name().toLowerCase() + "_scores");
            if (scoreArray != null) {
                for (int i = 0; i < scoreArray.a(); i++) {
                    c score = scoreArray.e(i);
                    if (score != null && score.g("username")
                            && score.g("score") && score.g("level")) {
                        scores.add(new HighScoreEntry(score.a("username",
                                "undefined"), score.a("score", 0), score.a(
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
