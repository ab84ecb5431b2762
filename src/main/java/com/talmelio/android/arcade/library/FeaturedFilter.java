package com.talmelio.android.arcade.library;

public final class FeaturedFilter implements GameFilter {
    @Override
    public final boolean matches(Game game) {
        // Matches games that have badges.
        return game.hasBadges();
    }
}
