/*
 * Parses a game's mobile summary JSON into rating, moderation and high-score flags plus lists of
 * new comments and statistics; SummaryTask builds it and applies the statistics.
 */
package com.talmelio.android.arcade.game;

import java.util.LinkedList;
import java.util.List;

public final class GameSummary {
	private final List comments = new LinkedList();

	private List statistics = new LinkedList();

	private int userRating;

	private double avgRating;

	private boolean underJudgement;

	private boolean hasHighScores;

	private boolean flagged;

	GameSummary(org.json.JSONObject json) throws org.json.JSONException {
		// optDouble returns NaN for a missing field, so userRating becomes 0 and avgRating stays
		// NaN; missing booleans read as false.
		userRating = (int) json.optDouble("user_rating");
		avgRating = json.optDouble("avg_rating");
		underJudgement = json.optBoolean("under_judgement");
		hasHighScores = json.optBoolean("has_high_scores");
		flagged = json.optBoolean("flagged");

		final org.json.JSONArray commentArray = json.optJSONArray("new_comments");
		if (commentArray != null) {
			for (int i = 0; i < commentArray.length(); i++) {
				// Null entries are skipped, but a malformed comment or statistic throws and aborts
				// the whole summary.
				if (!commentArray.isNull(i)) {
					comments.add(new Comment(commentArray.getJSONObject(i)));
				}
			}
		}

		final org.json.JSONArray statisticArray = json.optJSONArray("statistics");
		if (statisticArray != null) {
			for (int i = 0; i < statisticArray.length(); i++) {
				if (!statisticArray.isNull(i)) {
					statistics.add(new Statistic(statisticArray.getJSONObject(i)));
				}
			}
		}
	}

	public final int getUserRating() {
		return userRating;
	}

	public final double getAvgRating() {
		return avgRating;
	}

	public final boolean isUnderJudgement() {
		return underJudgement;
	}

	public final boolean isFlagged() {
		return flagged;
	}

	public final boolean hasHighScores() {
		return hasHighScores;
	}

	/**
	 * Returns the internal list itself, so callers share one list with this summary.
	 */
	public final List getComments() {
		return comments;
	}

	public final List getStatistics() {
		return statistics;
	}
}
