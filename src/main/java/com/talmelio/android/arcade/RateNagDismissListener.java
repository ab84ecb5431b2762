/*
 * Handles a click on the rate reminder dialog that opens nothing and stores the opt-out preference
 * only if the box is ticked.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

/**
 * Listener for the Rate Nag dialog, indicating that the user would rather not rate
 * the games yet.
 * 
 * @internal
 */
final class RateNagDismissListener implements DialogInterface.OnClickListener {

    private CheckBox box;
    private ManageGames games;
    private ArcadeApplication app;

    /**
     * Constructs a new RateNagDismissListener
     * @param games The parent activity
     * @param box The opt-out checkbox
     * @param app The parent application resource
     */
    RateNagDismissListener(ManageGames games, CheckBox box, ArcadeApplication app) {
        this.games = games;
        this.box = box;
        this.app = app;
    }
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (box.isChecked()) {
			// Uses the same "ratenag_optout" key as RateNagClickListener, so both buttons record
			// the same opt-out; commit writes it synchronously, and false is never written here.
			final SharedPreferences prefs = ArcadeApplication.getPreferences();
			// Only opt out when the user asked for it
		    prefs.edit().putBoolean("ratenag_optout", true).commit();
		}
	}

}
