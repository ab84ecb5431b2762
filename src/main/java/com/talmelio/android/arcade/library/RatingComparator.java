package com.talmelio.android.arcade.library;

/** Compares games by a descending count, falling back to the parent ordering. */
public final class RatingComparator extends GameOrderComparator {
	public RatingComparator(boolean installedAtTop) {
		super(installedAtTop);
	}

	@Override
	protected final int compareGames(Game left, Game right) {
		// Higher counts come first; equal counts defer to the parent ordering.
		final Integer leftRating = left.getDownloader().getGameplays();
		final Integer rightRating = right.getDownloader().getGameplays();
		if(leftRating.equals(rightRating)) {
			return super.compareGames(left, right);
		}
		return rightRating.compareTo(leftRating);
	}
}
