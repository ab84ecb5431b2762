/*
 * Keeps games the user has played or rated; a game with 0 plays and rating 0 is the only kind left
 * out.
 */
package com.talmelio.android.arcade.library;

/** Filters the game list by games the user has played or rated. */
public final class PlayedOrRatedFilter implements GameFilter {
	@Override
	public final boolean matches(Game game) {
		// Either a positive play count or a nonzero rating counts.
		return game.getUserData().getGameplays() > 0 || game.getUserData().getRating() != 0;
	}
}
