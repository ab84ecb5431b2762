package com.talmelio.android.arcade.library;

/**
 * Limits the list of games to Featured Games.
 */
public final class FeaturedFilter implements GameFilter {
    @Override
    public final boolean matches(Game game) {
        // Matches games flagged as featured.
        return game.isFeatured();
    }
}
