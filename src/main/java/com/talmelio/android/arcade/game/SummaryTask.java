/*
 * Fetches a game's mobile summary from the API on a background thread, stores it through
 * Game.updateSummary and merges server statistics into the StatisticsManager. It then hands the
 * summary to the listener on the UI thread. fetchSummary sets the summary field in the background,
 * and onPostExecute reads it afterwards.
 */
package com.talmelio.android.arcade.game;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.talmelio.android.net.ApiClient;
import com.talmelio.android.net.ServerResponse;
import com.talmelio.android.arcade.database.Database;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.session.StatisticsManager;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.ResultCode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class SummaryTask extends AsyncTask<Object, Object, ResultCode> {
	/**
	 * Shared date pattern that Comment also uses to parse created_at values.
	 */
	static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.US);

	private final Game game;
	private final Activity activity;
	private final SummaryListener listener;
	private final StatisticsManager statistics;

	private GameSummary summary;

	public SummaryTask(Game game, StatisticsManager statistics, Activity activity, SummaryListener listener) {
		this.game = game;
		this.activity = activity;
		this.listener = listener;
		this.statistics = statistics;
	}

	@Override
	protected final ResultCode doInBackground(Object... params) {
		return fetchSummary();
	}

	@Override
	protected final void onPostExecute(ResultCode result) {
		super.onPostExecute(result);

		// Nothing is delivered if the activity is finishing or the task was cancelled. A success
		// status with no stored summary, because parsing failed or updateSummary returned false,
		// also delivers nothing.
		if (!activity.isFinishing() && !isCancelled()) {
			if (result.isSuccess()) {
				if (listener != null && summary != null) {
					listener.onSummaryLoaded(summary);
				}
			} else {
				Logger.warn("game summary request failed: " + game);
			}
		}
	}

	private ResultCode fetchSummary() {
		final ServerResponse serverResponse = ApiClient.getInstance().get(
				"/games/" + game.getAuthor() + "/" + game.getPermalink() + "/mobile_summary.json");

		if (serverResponse.isSuccess()) {
			GameSummary gameSummary = null;
			try {
				gameSummary = new GameSummary(serverResponse.getJson());
			} catch (org.json.JSONException e) {
				Logger.warnWithThrowable("problem parsing json summary response", e);
			}

			if (gameSummary != null) {
				final SQLiteDatabase db = Database.getInstance();
				// The summary is kept for the listener only when updateSummary returns true, but
				// the statistics below are applied either way.
				if (game.updateSummary(db, gameSummary)) {
					summary = gameSummary;
				}

				final List statisticList = gameSummary.getStatistics();

				if (!statisticList.isEmpty()) {
					boolean statsChanged = false;

					for (final Object item : statisticList) {
						final Statistic statistic = (Statistic) item;
						// applyTo comes first so that every statistic is submitted even after one
						// has changed; with statsChanged first, the || would skip the rest.
						if (statistic.applyTo(statistics) || statsChanged) {
							statsChanged = true;
						}
					}

					if (statsChanged) {
						Logger.info("Flushing newer statistics from server");
						statistics.flushAsync();
					}
				}
			}
		}

		// The HTTP status is returned even when parsing failed.
		return serverResponse.getStatus();
	}
}
