/*
 * Closes the Browse activity when a button on its error dialog is clicked, first cancelling any
 * load still running in its web view.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;

/**
 * Listens for a dismiss of the error dialog
 * 
 * @internal
 */
final class BrowseErrorListener implements DialogInterface.OnClickListener {

	/** The browser activity */
	private Browse browse;

	/**
	 * Constructs a new BrowseErrorListener
	 * @param browse The browser activity
	 */
	BrowseErrorListener(Browse browse) {
		this.browse = browse;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Every button behaves the same, because which is not checked.
		browse.webView.cancelLoad();
		browse.finish();
	}
	
}
