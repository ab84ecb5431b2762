package com.talmelio.android.arcade.library;

/**
 * GameRefreshTask calls refreshManifest on a single game.
 */
final class GameRefreshTask implements Runnable {

	/** The game whose metadata needs to be refreshed. */
	private Game game;

	/**
	 * Constructs a new GameRefreshTask.
	 * 
	 * @param target
	 *            the game whose metadata needs to be refreshed.
	 */
	GameRefreshTask(Game target) {
		this.game = target;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run() {
		// Refreshes only the game given at construction, on whichever thread runs this Runnable.
		this.game.refreshManifest();
	}
}
