package com.talmelio.android.arcade.library;

import java.util.LinkedList;

/**
 * Helper class to run a large number of filters in a "chained" setup. If a game does not pass all filters in the
 * chain, then it is not considered valid.
 */
public final class FilterChain extends LinkedList<GameFilter> implements GameFilter {
	@Override
	public final boolean matches(Game game) {
		// Filters run in list order and stop at the first failure; an empty chain matches every
		// game.
		for(GameFilter filter : this) {
			if(!filter.matches(game)) {
				return false;
			}
		}
		return true;
	}
}
