package com.talmelio.android.arcade.library;

import com.talmelio.android.util.Strings;

/** Determines which games match a given text search. */
public final class SearchFilter implements GameFilter {
	private final String search;

	public SearchFilter (String search) {
		this.search = search;
	}

	@Override
	public final boolean matches(Game game) {
		// An empty search matches every game.
		return Strings.isEmpty(search) || game.matchesSearch(search);
	}
}
