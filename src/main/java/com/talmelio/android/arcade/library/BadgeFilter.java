/*
 * Stateless game filter whose result is exactly Game.hasBadges.
 */
package com.talmelio.android.arcade.library;

public final class BadgeFilter implements GameFilter {
    @Override
    public final boolean matches(Game game) {
        // Matches games that have badges.
        return game.hasBadges();
    }
}
