/*
 * Dialog button handler for Kongdroid that opens the Flash player download page.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;

import com.talmelio.android.util.FlashPlayerSupport;

final class FlashDownloadClickListener implements DialogInterface.OnClickListener {

	private Kongdroid kongdroid;
	
	FlashDownloadClickListener(Kongdroid kongdroid) {
		this.kongdroid = kongdroid;
	}
	
    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(final DialogInterface dialog, int which) {		
		FlashPlayerSupport.openFlashDownloadPage(kongdroid);
		// It then finishes Kongdroid, so the app's loader does not stay open behind the download
		// page.
		kongdroid.finish();
	}

}
