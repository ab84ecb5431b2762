package com.talmelio.android.arcade.library;

/** Compares games by their sort rating, highest first. */
public final class RatingComparator extends GameComparator {
	public RatingComparator(boolean installedAtTop) {
		super(installedAtTop);
	}

	@Override
	public final int compareGames(Game left, Game right) {
		final Double score = left.getSortRating();
		// Descending. Double.compareTo places NaN above every number, so NaN scores sort first.
		return Double.valueOf(right.getSortRating()).compareTo(score);
	}
}
