/*
 * Callback that receives a GameSummary on the UI thread once SummaryTask has stored it.
 */
package com.talmelio.android.arcade.game;

public interface SummaryListener {
	public void onSummaryLoaded(GameSummary summary);
}
