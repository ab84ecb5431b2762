package com.talmelio.android.arcade;

import android.content.DialogInterface;

import com.talmelio.android.arcade.library.Game;

/**
 * Binds one game to a dialog button. The which index is ignored, so any button this is attached to
 * launches that same game.
 */
final class GameActionListener implements DialogInterface.OnClickListener {
	private GameListActivity activity;
	private Game game;

	/**
	 * Constructs a new GameActionListener instance.
	 * 
	 * @param hostActivity
	 *            the activity that handles the game
	 * @param targetGame
	 *            the Game instance passed to the activity on click
	 */
	GameActionListener(GameListActivity hostActivity, Game targetGame) {
		this.activity = hostActivity;
		this.game = targetGame;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.launch(game);
	}
}
