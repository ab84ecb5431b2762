/*
 * Forwards download progress from the library to the application's event listener, if one is
 * registered.
 */
package com.talmelio.android.arcade;

import com.talmelio.android.arcade.library.ProgressListener;

/**
 * @internal
 */
final class ArcadeProgressListener implements ProgressListener {

    /** A reference to the parent application */
	private ArcadeApplication application;
	
	ArcadeProgressListener(ArcadeApplication application) {
		this.application = application;
	}
	
    /* (non-Javadoc)
     * @see com.talmelio.android.arcade.library.ProgressListener#onProgress(int, int)
     */
    @Override
    public final void onProgress(int downloaded, int total) {
    	// With no eventListener set, progress reports are dropped rather than queued.
    	if (application.eventListener != null) {
    		application.eventListener.onProgress(downloaded, total);
    	}
    }

}
