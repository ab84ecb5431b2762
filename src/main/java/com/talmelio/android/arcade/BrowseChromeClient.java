/*
 * Mirrors page-load progress from the web view into the Browse activity's progress bar, and hides
 * the loading view once a page reports full progress.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Custom client to handle chrome-level things like a progress bar
 * 
 * @internal
 */
final class BrowseChromeClient extends WebChromeClient {

	/** A reference to the browser running this client */
	private Browse browse;
	
    /**
	 * Constructs a new BrowseChromeClient for the given Browse activity
     * @param browse The browser to be run
     */
    BrowseChromeClient(Browse browse) {
    	this.browse = browse;
    }
    
	/**
	 * Overrides the default behavior for WebChromeClient's in order
	 * to update the browser's progress bar
     * @param view The WebView itself
     * @param newProgress The current load progress, between 0 and 100
     */
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // The base implementation runs first, keeping WebChromeClient's default handling, before
        // the activity's own views are updated.
        super.onProgressChanged(view, newProgress);
        browse.progressBar.setProgress(newProgress);
        // The loader is hidden only at 100 or more, and this code never makes it visible again, so
        // later loads show their progress only through the bar.
        if (newProgress >= 100) {
            browse.findViewById(R.id.loader_view).setVisibility(View.GONE);
        }
    }

}
