/*
 * Closes the Browse activity when a button on an informational dialog is clicked.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;

/**
 * Listens for a dismiss of an informational dialog containing a close-only button
 * 
 * @internal
 */
final class BrowseFinishListener implements DialogInterface.OnClickListener {

	/** The browser activity */
	private Browse browse;

	/**
	 * Constructs a new BrowseFinishListener
	 * @param browse The browser activity
	 */
	BrowseFinishListener(Browse browse) {
		this.browse = browse;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Unlike the error and cancel listeners, this one does not cancel the web view's load, and
		// any button finishes the activity whatever which holds.
		browse.finish();
	}
	
}
