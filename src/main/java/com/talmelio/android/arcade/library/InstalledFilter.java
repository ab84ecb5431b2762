package com.talmelio.android.arcade.library;

/** Filters the game list by installed games only. */
public final class InstalledFilter implements GameFilter {
	@Override
	public final boolean matches(Game game) {
		// Either a positive count or a nonzero version counts as installed.
		return game.getDownloader().getGameplays() > 0 || game.getDownloader().getRating() != 0;
	}
}
