/*
 * Decides in order: the local rating first, then the public rating unless the game is under
 * judgement, and last the fallback set at construction.
 */
package com.talmelio.android.arcade.library;

/** Filters the game list by games rated above a threshold. */
public final class RatingThresholdFilter implements GameFilter {
    /**
     * Ratings must be strictly above this: 3 matches, 2 does not.
     */
    private int threshold = 2;

    private boolean fallback = false;

    /**
     * notRated decides the games that are under judgement and have no local rating: true keeps
     * them, false drops them.
     */
    public RatingThresholdFilter(boolean notRated) {
        fallback = notRated;
    }

    @Override
    public final boolean matches(Game game) {
        // A local rating other than 0 overrides the public rating.
        if(game.getLocalRating() != 0) {
            return game.getLocalRating() > threshold;
        }
        
        // Games under judgement skip the public rating.
        if(!game.isUnderJudgement()) {
            return game.getRating() > threshold;
        }
        
        // Under judgement and with no local rating, the constructor's choice decides.
        return fallback;
    }
}
