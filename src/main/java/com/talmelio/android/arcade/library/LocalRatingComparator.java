/*
 * Splits games into two groups by hasLocalRating with no order inside a group, so any two games in
 * the same group compare as 0.
 */
package com.talmelio.android.arcade.library;

/** Compares games by whether they have a local rating. */
public final class LocalRatingComparator extends GameComparator {
	private final boolean reverse;

	public LocalRatingComparator() {
		super(false);
		// Always false here, so games without a local rating sort before games with one.
		this.reverse = false;
	}

	@Override
	public final int compareGames(Game left, Game right) {
		// A rated left against an unrated right gives 1, and the opposite pair gives -1.
		return left.hasLocalRating() && right.hasLocalRating() || !left.hasLocalRating() && !right.hasLocalRating() ? 0
				: left.hasLocalRating() ? (reverse ? -1 : 1)
				: reverse ? 1 : -1;
	}
}
