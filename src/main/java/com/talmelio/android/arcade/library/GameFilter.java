package com.talmelio.android.arcade.library;

/** An interface that can determine whether or not a game should be included in a list. */
public interface GameFilter {
	/**
	 * Returns true when the game belongs in the list.
	 */
	public boolean matches(Game game);
}
