package com.talmelio.android.arcade.library;

import com.talmelio.android.util.ResultCode;
import com.talmelio.android.util.ResultListener;

/** Reports progress updates from downloads. */
final class DownloadProgressListener implements ResultListener {
	private Game game; // The game being downloaded.

	DownloadProgressListener(Game game) {
		this.game = game;
	}

	/**
	 * Reports how much progress has been made so far on a download.
	 * @param bytesDownloaded The known downloaded amount of bytes.
	 */
	@Override
	public final void onProgress(int bytesDownloaded, int size, double kbps) {
		// Adds the bytes counted so far to this transfer's bytes: 1000 earlier plus 500 now
		// reports 1500 of totalSize.
		final int downloadDone = game.bytesDownloaded.get() + bytesDownloaded;
		// The callback is checked and called under the same lock.
		synchronized(game.downloadLock) {
			if(game.downloadCallback != null) {
				game.downloadCallback.onProgress(downloadDone, game.totalSize, (double)downloadDone/game.totalSize);
			}
		}
	}

	/**
	 * Ignores the result of the download.
	 * @param resultCode The result code.
	 */
	@Override
	public final void onResult(ResultCode resultCode) {}
}
