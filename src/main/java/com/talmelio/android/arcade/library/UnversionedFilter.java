package com.talmelio.android.arcade.library;

/**
 * Filters the list of games to unversioned games.
 */
public final class UnversionedFilter implements GameFilter {
    @Override
    public final boolean matches(Game game) {
        // Only a version of exactly 0 matches.
        return game.getDownloader().getRating() == 0;
    }
}
