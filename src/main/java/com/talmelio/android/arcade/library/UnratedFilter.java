/*
 * A GameFilter that reads each game's user-data rating; it works like UnplayedFilter, which tests
 * the play count instead.
 */
package com.talmelio.android.arcade.library;

/**
 * Filters the list of games to unrated games.
 */
public final class UnratedFilter implements GameFilter {
    @Override
    public final boolean matches(Game game) {
        // Only a rating of exactly 0 matches.
        return game.getUserData().getRating() == 0;
    }
}
