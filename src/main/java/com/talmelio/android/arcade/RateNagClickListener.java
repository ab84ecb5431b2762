/*
 * Handles a click on the rate reminder dialog that always opens the RateGames screen and, if the
 * opt-out box is ticked, also stores the opt-out preference.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

/**
 * Listener for the Rate Nag dialog, indicating whether the dialog should
 * launch the RateGames activity.
 * 
 * @internal
 */
final class RateNagClickListener implements DialogInterface.OnClickListener {

	private CheckBox box;
	private ManageGames games;
	private ArcadeApplication app;

    /**
     * Constructs a new RateNagClickListener
     * @param games The parent activity
     * @param box The opt-out checkbox
     * @param app The parent application resource
     */
    RateNagClickListener(ManageGames games, CheckBox box, ArcadeApplication app) {
        this.games = games;
    	this.box = box;
    	this.app = app;
    }
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		games.startActivity(new Intent(games, RateGames.class));
		if (box.isChecked()) {
			// An unticked box never clears an earlier opt-out, since false is never written.
			// commit writes the preference synchronously before returning.
			final SharedPreferences prefs = ArcadeApplication.getPreferences();
			// Only opt out when the user asked for it
		    prefs.edit().putBoolean("ratenag_optout", true).commit();
		}
	}

}
