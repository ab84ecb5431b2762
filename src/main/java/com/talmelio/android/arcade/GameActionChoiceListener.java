/*
 * Maps a tapped item of the game action dialog to an action code and passes that code, with the
 * game, to ManageGames.handleAction.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;

import com.talmelio.android.arcade.library.Game;

/**
 * @internal 
 */
final class GameActionChoiceListener implements DialogInterface.OnClickListener {
	
    private int[] choices;
    private Game game;
    private ManageGames games;

    GameActionChoiceListener(ManageGames games, Game game, int[] choices) {
		this.games = games;
        this.game = game;
        this.choices = choices;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's position and indexes choices, so choices must list codes in
        // display order; item 1 with choices {5, 9} yields action 9.
        games.handleAction(game, choices[which]);
    }

}
