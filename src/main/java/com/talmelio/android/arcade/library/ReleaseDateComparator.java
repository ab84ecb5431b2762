/*
 * Orders games newest published date first, since right is compared to left.
 */
package com.talmelio.android.arcade.library;

public final class ReleaseDateComparator extends GameComparator {
	public ReleaseDateComparator(boolean installedAtTop) {
		super(installedAtTop);
	}
	@Override
	public final int compareGames(Game left, Game right) {
		return right.getPublishedDate().compareTo(left.getPublishedDate());
	}
}
