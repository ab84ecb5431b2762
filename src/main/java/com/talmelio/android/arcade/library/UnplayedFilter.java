package com.talmelio.android.arcade.library;

/**
 * Returns only those games whose user data reports a play count of zero.
 */
public final class UnplayedFilter implements GameFilter {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean matches(Game item) {
		// Matches only exactly zero, so any recorded play excludes the game.
		return item.getUserData().getGameplays() == 0;
	}
}
