/*
 * Sorts games so the most played come first; a tie falls back to GameOrderComparator's ordering,
 * which also receives installedAtTop.
 */
package com.talmelio.android.arcade.library;

/** Compares games by a descending play count, falling back to the parent ordering. */
public final class GameplaysComparator extends GameOrderComparator {
	public GameplaysComparator(boolean installedAtTop) {
		super(installedAtTop);
	}

	@Override
	protected final int compareGames(Game left, Game right) {
		// Higher counts come first; equal counts defer to the parent ordering.
		final Integer leftGameplays = left.getUserData().getGameplays();
		final Integer rightGameplays = right.getUserData().getGameplays();
		if(leftGameplays.equals(rightGameplays)) {
			return super.compareGames(left, right);
		}
		// Comparing right to left reverses the natural order: counts 7 and 3 put 7 first.
		return rightGameplays.compareTo(leftGameplays);
	}
}
