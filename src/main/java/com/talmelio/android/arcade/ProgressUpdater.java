/*
 * Applies one download progress report to the GameInfo screen on the UI thread. It switches the
 * bar to determinate, shows the downloaded and total counts as text, and sets the bar from the
 * fraction.
 */
package com.talmelio.android.arcade;

import com.talmelio.android.util.Strings;

/**
 * @internal
 */
final class ProgressUpdater implements Runnable {

	/** The parent listener */
	private GameInfoDownloadListener owner;
	
	/** How much is currently downloaded */
	private int current;
	
	/** The total size of the file */
	private int total;
	
	/** The raw numeric status of the download */
	private double fraction;
	
	/**
	 * Constructs a new ProgressUpdater
	 * @param owner The parent listener
	 * @param current How much is currently downloaded
	 * @param total The total size of the file
	 * @param fraction The raw numeric status of the download
	 */
	ProgressUpdater(GameInfoDownloadListener owner, int current, int total, double fraction) {
		this.owner = owner;
		this.current = current;
		this.total = total;
		this.fraction = fraction;
	}
	
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
		owner.progressBar.setIndeterminate(false);
		
		final String downloadedMessage = Strings.getString(owner.info, R.string.downloading_progress_message, new Object[]{current, total});
		
		owner.progressText.setText(downloadedMessage);
		// The bar's maximum is 100, so the fraction is scaled to a percentage and truncated: 0.456
		// becomes 45 and 1.0 becomes 100.
		owner.progressBar.setProgress((int)(fraction*100.0));
	}

}
