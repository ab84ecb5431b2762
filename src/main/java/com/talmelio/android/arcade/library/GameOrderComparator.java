package com.talmelio.android.arcade.library;

/**
 * Sorts games by their position value.
 */
public class GameOrderComparator extends GameComparator {

	/**
	 * Constructs a new GameOrderComparator instance.
	 * 
	 * @param sortInstalledFirst
	 *            passed on to GameComparator
	 */
	public GameOrderComparator(boolean sortInstalledFirst) {
		super(sortInstalledFirst);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int compareGames(Game game1, Game game2) {
		// Ascending by position, and equal positions compare as 0. Integer.compareTo avoids the
		// overflow that subtracting two positions could cause.
		Integer position1 = Integer.valueOf(game1.getPosition());
		Integer position2 = Integer.valueOf(game2.getPosition());
		return position1.compareTo(position2);
	}
}
