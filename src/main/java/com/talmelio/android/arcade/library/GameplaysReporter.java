package com.talmelio.android.arcade.library;

import com.talmelio.android.net.ApiClient;

/** Sends that the current player has started playing a game to the Arcade API. */
final class GameplaysReporter implements Runnable {
	private Game game; // The game being tracked.

	/**
	 * Creates a tracker for a game.
	 *
	 * @param game The game that is currently being played.
	 */
	GameplaysReporter(Game game) {
		this.game = game;
	}

	/** Reports that the player is working on a game. */
	@Override
	public final void run() {
		// Only the author is lowercased: author "Foo" and permalink "bar" give
		// "/games/foo/bar/gameplays.json".
		ApiClient.getInstance().post("/games/" + game.getAuthor().toLowerCase() + "/" +
		                             game.getPermalink() + "/gameplays.json", null);
	}
}
