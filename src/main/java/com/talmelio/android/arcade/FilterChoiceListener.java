package com.talmelio.android.arcade;

import android.content.DialogInterface;

final class FilterChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private GameListActivity activity;

	/**
	 * Constructs a new FilterChoiceListener instance.
	 * 
	 * @param hostActivity
	 *            the activity to update when a filter choice changes
	 */
	FilterChoiceListener(GameListActivity hostActivity) {
		this.activity = hostActivity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which,
			boolean isChecked) {
		// Flips bit `which` whatever isChecked says, so item 2 toggles the bit with value 4. The
		// list reloads after every toggle.
		activity.filterFlags ^= 1 << which;
		activity.reloadGames(true);
	}

}
