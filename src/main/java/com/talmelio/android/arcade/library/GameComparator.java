/*
 * Orders games, optionally putting non-streamed games before streamed ones, then deferring to a
 * subclass ordering.
 */
package com.talmelio.android.arcade.library;

import java.util.Comparator;

/** Compares games to each other. */
public abstract class GameComparator implements Comparator {
	@Override
	public int compare(Object left, Object right) {
		return compareWithPriority((Game) left, (Game) right);
	}

	private final boolean installedFirst;
	public GameComparator(boolean installedFirst) {
		this.installedFirst = installedFirst;
	}

	public int compareWithPriority(Game left, Game right) {
		// With installedFirst, a non-streamed left against a streamed right gives -1; two
		// non-streamed or two streamed games fall through to compareGames.
		return installedFirst && right.isStreamed() && !left.isStreamed() ? -1
				: installedFirst && left.isStreamed() && !right.isStreamed() ? 1
				: compareGames(left, right);
	}

	protected abstract int compareGames(Game left, Game right);
}
