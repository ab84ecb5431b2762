package com.talmelio.android.arcade.library;

/** Compares games by a field within each game object. */
public final class FieldComparator extends GameComparator {
	private final String key;

	public FieldComparator(boolean installedAtTop, String key) {
		super(installedAtTop);
		this.key = key;
	}

	@Override
	protected final int compareGames(Game left, Game right) {
		Integer leftScore = left.matchScore(key);
		Integer rightScore = right.matchScore(key);
		// Ascending: lower match scores sort first.
		return leftScore.compareTo(rightScore);
	}
}
