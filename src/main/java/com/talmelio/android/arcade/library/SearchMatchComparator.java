/*
 * Orders games by the match score each one gives for a single search text, fixed at construction;
 * the installedAtTop flag is only handed on to GameComparator.
 */
package com.talmelio.android.arcade.library;

/** Compares games by how well each one matches a search text. */
public final class SearchMatchComparator extends GameComparator {
	private final String searchText;

	public SearchMatchComparator(boolean installedAtTop, String searchText) {
		super(installedAtTop);
		this.searchText = searchText;
	}

	@Override
	protected final int compareGames(Game left, Game right) {
		Integer leftScore = left.matchScore(searchText);
		Integer rightScore = right.matchScore(searchText);
		// Ascending: lower match scores sort first.
		return leftScore.compareTo(rightScore);
	}
}
