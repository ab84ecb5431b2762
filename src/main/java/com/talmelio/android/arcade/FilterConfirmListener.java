package com.talmelio.android.arcade;

import android.content.DialogInterface;

final class FilterConfirmListener implements DialogInterface.OnClickListener {
	private GameListActivity activity;

	/**
	 * Constructs a new FilterConfirmListener instance.
	 * 
	 * @param hostActivity
	 *            the activity containing the filter box
	 */
	FilterConfirmListener(GameListActivity hostActivity) {
		this.activity = hostActivity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Confirming sends the same ChangeFilters event as cancelling, so both ways of closing the
		// dialog record the current filter flags.
		ArcadeApplication app = (ArcadeApplication) activity.getApplication();
		app.trackEvent("ManageGames", "ChangeFilters",
				null, ArcadeUtils.getFilterSettings(activity.filterFlags));
	}
}
