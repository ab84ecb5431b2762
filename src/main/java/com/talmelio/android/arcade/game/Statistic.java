package com.talmelio.android.arcade.game;

import com.talmelio.android.arcade.session.StatisticsManager;

/**
 * Holds one statistic read from a summary response, as a numeric id and its value.
 */
public final class Statistic {
	private final long statId;

	private final long statValue;

	/**
	 * Any failure, including a key that is not a number, is rethrown with the raw JSON in the
	 * message. For example {"123": 45} gives id 123 and value 45.
	 */
	public Statistic(org.json.JSONObject json) throws org.json.JSONException {
		try {
			// The object holds a single entry mapping the statistic id to its value
			final String key = json.keys().next();
			statId = Long.valueOf(key);
			statValue = json.getLong(key);
		} catch (Exception e) {
			throw new org.json.JSONException("Error parsing statistic JSON: " + json.toString());
		}
	}

	/**
	 * The result is what SummaryTask uses to decide whether a flush is needed.
	 */
	public final boolean applyTo(StatisticsManager statsMan) {
		return statsMan.submitValue(statId, statValue);
	}
}
