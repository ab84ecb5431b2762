package com.talmelio.android.arcade;

import android.content.DialogInterface;

final class FilterCancelListener implements DialogInterface.OnCancelListener {
	private GameListActivity activity;

	/**
	 * Constructs a new FilterCancelListener instance.
	 * 
	 * @param hostActivity
	 *            the activity containing the filter box
	 */
	FilterCancelListener(GameListActivity hostActivity) {
		this.activity = hostActivity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling still reports the final filter flags, because every toggle was already
		// applied and reloaded while the dialog was open.
		ArcadeApplication app = (ArcadeApplication) activity.getApplication();
		app.trackEvent("ManageGames", "ChangeFilters",
				null, ArcadeUtils.getFilterSettings(activity.filterFlags));
	}
}
