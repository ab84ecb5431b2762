/*
 * Callback receiving a current count out of a total.
 */
package com.talmelio.android.arcade.library;

/** Receives progress updates. */
public interface ProgressListener {
	public void onProgress(int current, int total);
}
