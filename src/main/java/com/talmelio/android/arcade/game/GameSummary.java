package com.talmelio.android.arcade.game;

import java.util.LinkedList;
import java.util.List;

/**
 * Parsed body of mobile_summary.json. Comments and statistics are kept in server order.
 */
public final class GameSummary {
	private final List comments = new LinkedList();

	private List statistics = new LinkedList();

	private int userRating;

	private double avgRating;

	private boolean underJudgement;

	private boolean hasHighScores;

	private boolean flagged;

	GameSummary(org.a.c json) throws org.a.b {
		// The cast drops the fraction, so 4.7 becomes 4.
		userRating = (int) json.j("user_rating");
		avgRating = json.j("avg_rating");
		underJudgement = json.i("under_judgement");
		hasHighScores = json.i("has_high_scores");
		flagged = json.i("flagged");

		// When the result is null the list stays empty. A bad comment or statistic throws and
		// discards the whole summary.
		final org.a.f arr1 = json.l("new_comments");
		if (arr1 != null) {
			for (int i = 0; i < arr1.a(); i++) {
				if (!arr1.d(i)) {
					comments.add(new Comment(arr1.c(i)));
				}
			}
		}

		final org.a.f arr2 = json.l("statistics");
		if (arr2 != null) {
			for (int i = 0; i < arr2.a(); i++) {
				if (!arr2.d(i)) {
					statistics.add(new Statistic(arr2.c(i)));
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

	public final List getComments() {
		return comments;
	}

	public final List getStatistics() {
		return statistics;
	}
}
