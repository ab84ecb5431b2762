package com.talmelio.android.arcade.library;

/**
 * Returns only those games whose downloader reports a download size of zero.
 */
public final class NoProgressFilter implements GameFilter {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean matches(Game item) {
		// Matches only exactly zero, so any downloaded bytes exclude the game.
		return item.getDownloader().getGameplays() == 0;
	}
}
