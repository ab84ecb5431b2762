/*
 * Runs on the GameInfo screen's UI thread after a download result arrives. On a failure it shows
 * the failed-download dialog with a reason string chosen from the result code, and in every case
 * it refreshes the screen's controls.
 */
package com.talmelio.android.arcade;

import android.os.Bundle;

import com.talmelio.android.util.Logger;
import com.talmelio.android.util.ResultCode;

/**
 * A simple Runnable for the GameInfoDownloadListener to indicate
 * that a download failed.
 * 
 * @internal
 */
final class DownloadFailureRunnable implements Runnable {

    /** The parent listener */
	private GameInfoDownloadListener owner;
	
    /** The result code to test */
	private ResultCode status;
	
    /**
     * Constructs a new DownloadFailureRunnable
     * @param owner The parent listener
     * @param status The result code to test
     */
    DownloadFailureRunnable(GameInfoDownloadListener owner, ResultCode status) {
    	this.owner = owner;
    	this.status = status;
    }
	
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run(){
    	// No dialog is raised when the activity is finishing, so a failure there only leads to the
    	// control refresh below.
    	if (status.isFailure() && !owner.info.isFinishing()) {
    		// Open a dialog explaining the failure
    		Logger.warn("download failed: " + status);

    		final Bundle bundle = new Bundle();
    		// Codes are compared by identity. For example, ERROR_NETWORK picks the network
    		// message, and any other failing code falls through to the unknown-failure message.
    		bundle.putString(GameInfo.REASON_KEY, (
    			ResultCode.ERROR_HTTP == status     ? owner.info.getString(R.string.download_failed_http) :
    			ResultCode.ERROR_FILESYSTEM == status ? owner.info.getString(R.string.download_failed_filesystem) :
    			ResultCode.ERROR_NETWORK == status    ? owner.info.getString(R.string.download_failed_network) :
    			owner.info.getString(R.string.download_failed_unknown)
    		));
    		owner.info.showDialog(GameInfo.DIALOG_FAILED_DOWNLOAD, bundle);
    	}

    	// This also runs for successful results, so the controls reflect the end of the download
    	// either way.
    	owner.info.updateControls();
    }
}
