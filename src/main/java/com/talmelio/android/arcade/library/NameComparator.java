/*
 * Sorts games alphabetically by title, ignoring case, after the optional installed-first grouping
 * in GameComparator.
 */
package com.talmelio.android.arcade.library;

/** Compares games by their title. */
public final class NameComparator extends GameComparator {
	public NameComparator(boolean installedAtTop) {
		super(installedAtTop);
	}

	@Override
	protected final int compareGames(Game left, Game right) {
		return left.getTitle().compareToIgnoreCase(right.getTitle());
	}
}
