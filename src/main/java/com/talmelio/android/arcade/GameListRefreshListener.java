package com.talmelio.android.arcade;

import com.talmelio.android.arcade.widgets.Callback;

/**
 * Runs when a refresh finishes. It either fully reloads the activity's list or only tells the
 * adapter that its data changed.
 */
final class GameListRefreshListener implements Callback {
	private GameListActivity activity;

	/**
	 * Constructs a new GameListRefreshListener instance.
	 * 
	 * @param hostActivity
	 *            the activity whose game list is refreshed
	 */
	GameListRefreshListener(GameListActivity hostActivity) {
		this.activity = hostActivity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onFinished() {
		// Sort order 3 needs a full reload, the others only a redraw
		if (activity.sortOrder == 3) {
			activity.reload();
		} else {
			activity.adapter.notifyDataSetChanged();
		}
	}
}
