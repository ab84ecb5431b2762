/*
 * Receives download progress and the final result for the GameInfo screen. It passes each one to
 * that screen's UI thread as a ProgressUpdater or a DownloadFailureRunnable, and those runnables
 * read the views and the activity held here.
 */
package com.talmelio.android.arcade;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmelio.android.util.ResultCode;
import com.talmelio.android.util.ResultListener;

/**
 * A download listener object for the GameInfo class
 * 
 * @internal
 */
final class GameInfoDownloadListener implements ResultListener {

    /** A reference to the parent activity */
    final GameInfo info;
    
    /** The progress text field */
    final TextView progressText;
    
    /** The progress bar for the download */
    final ProgressBar progressBar;
    
    public GameInfoDownloadListener(GameInfo info)
    {
    	this.info = info;
        
        // The views are looked up once here and kept in package-visible fields for the runnables.
        // Because the constructor touches views, it belongs on the UI thread.
        progressText = (TextView)info.findViewById(R.id.download_progress_text);
        progressBar = (ProgressBar)info.findViewById(R.id.download_progress_bar);
        
        progressText.setText(R.string.downloading_message);
        // The bar starts indeterminate with a range of 0 to 100, and ProgressUpdater switches it
        // to determinate on the first progress report.
        progressBar.setIndeterminate(true);
        progressBar.setMax(100);
    }
    
    /* (non-Javadoc)
     * @see com.talmelio.android.util.ResultListener#onProgress(int, int, double)
     */
	@Override
	public final void onProgress(int read, int total, double ratio)
	{
		// Each report builds its own runnable carrying its own numbers, so the download can call
		// this from any thread while the views change only on the UI thread.
		info.runOnUiThread(new ProgressUpdater(this, read, total, ratio));
	}

	/* (non-Javadoc)
	 * @see com.talmelio.android.util.ResultListener#onResult(com.talmelio.android.util.ResultCode)
	 */
	@Override
	public final void onResult(ResultCode status)
	{
		info.runOnUiThread(new DownloadFailureRunnable(this, status));
	}
}
