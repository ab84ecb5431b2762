/*
 * Stateless filter whose result is exactly Game.requiresDownload, so any change there changes
 * which games this list shows.
 */
package com.talmelio.android.arcade.library;

/**
 * Filters the list of games to games not on disk or requiring update.
 */
public final class RequiresDownloadFilter implements GameFilter {
    @Override
    public final boolean matches(Game game) {
        // Matches games that need a download.
        return game.requiresDownload();
    }
}
