/*
 * Handles cancellation of a dialog shown by the Browse activity by stopping the web view's current
 * load and then closing the activity.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;

/**
 * Listener for canceling the Browse dialog
 * 
 * @internal
 */
final class BrowseCancelListener implements DialogInterface.OnCancelListener {

    /** The browser activity */
	private Browse browse;

    /**
     * Constructs a new BrowseCancelListener
     * @param browse The browser activity
     */
	BrowseCancelListener(Browse browse) {
		this.browse = browse;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// The load is cancelled before finish so the web view is not left loading for an activity
		// that is closing.
		browse.webView.cancelLoad();
		browse.finish();
	}
	
}
