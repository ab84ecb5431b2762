package com.talmelio.android.arcade.badges;

import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.session.StatisticsManager;
import com.talmelio.android.arcade.statistics.Statistic;
import com.talmelio.android.arcade.statistics.StatisticRecord;
import com.talmelio.android.arcade.statistics.StatType;
import com.talmelio.android.util.Strings;

import org.json.JSONObject;

/**
 * BadgeObjective is used to represent each of the conditions necessary to
 * complete a badge.
 */
public final class BadgeObjective {

	/** The badge associated with this objective. */
	private final Badge badge;
	/** The name of this objective. */
	private final String name;
	/** The description of this objective. */
	private final String description;
	/** The required progress for completing this objective. */
	private final long quota;
	/** The statistic tracking this objective's progress towards its goal. */
	private final Statistic statistic;

	/**
	 * Constructs a new BadgeObjective instance.
	 * 
	 * @param badge
	 *            the badge associated with this objective
	 * @param jObjective
	 *            the JSON representation of this objective
	 */
	public BadgeObjective(Badge badge, JSONObject jObjective) {
		this.badge = badge;
		// optString gives an empty string when the key is missing, and optLong gives 0.
		this.name = jObjective.optString("name");
		this.description = jObjective.optString("description");
		this.quota = jObjective.optLong("quota");

		// A missing statistic_id reads as 0. When no statistic matches, statistic stays null and
		// nothing is registered.
		long statisticId = jObjective.optLong("statistic_id");
		this.statistic = badge.getGame().findStatisticById(statisticId);
		if (this.statistic != null) {
			// Registers this objective with its statistic, so the statistic knows which badges
			// depend on it.
			this.statistic.addBadge(this);
		}
	}

	/**
	 * @return the name of this objective
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * @return the description of this objective
	 */
	public final String getDescription() {
		return this.description;
	}

	/**
	 * @param statManager
	 *            the StatisticsManager which tracks the progress towards
	 *            completing this objective
	 * @return true if and only if this objective has been completed
	 */
	public final boolean isCompletedBy(StatisticsManager statManager) {
		return isSatisfiedBy(getProgress(statManager));
	}

	/**
	 * Determines whether <code>record</code> has fulfilled this objective.
	 * 
	 * @param record
	 *            the record used to check the objective
	 * @return true if and only if <code>record</code> satisifes this objective
	 */
	public final boolean isSatisfiedBy(StatisticRecord record) {
		// A record for any other statistic never satisfies this objective, whatever its value.
		if (record.getStatistic().getId() != statistic.getId()) {
			return false;
		}

		// Satisfied exactly when isImprovement says the quota would not improve on the server
		// value. The comparison rule comes from the record's stat type; an ADD total counts up
		// to its quota as a MAX value does (for ADD any value would "improve").
		return !StatisticRecord.isImprovement(record.getStatType() == StatType.ADD ? StatType.MAX
				: record.getStatType(), record.getServerValue(), quota);
	}

	/**
	 * @return the minimum progress required to complete this objective
	 */
	public final long getQuota() {
		return this.quota;
	}

	/**
	 * @param statManager
	 *            the StatisticsManager which tracks the progress towards
	 *            completing this objective
	 * @return a textual representation of the user's progress so far
	 */
	public final String getProgressText(StatisticsManager statManager) {
		StatisticRecord progressRec = getProgress(statManager);
		// A server value still equal to the stat type's initial value means nothing was recorded
		// yet. It shows as N/A rather than as the raw initial value.
		if (progressRec.getServerValue() == progressRec.getStatType().getDefaultValue()) {
			return Strings.format(R.string.best_so_far_string, new Object[] { "N/A" });
		}
		return Strings.format(R.string.best_so_far_string,
				new Object[] { String.valueOf(progressRec.getServerValue()) });
	}

	/**
	 * Tracks the progress that the player has made towards this objective.
	 * 
	 * @param statManager
	 *            the StatisticsManager which tracks this objective's progress
	 * @return the player's objective progress
	 */
	private StatisticRecord getProgress(StatisticsManager statManager) {
		return statManager.getRecord(this.statistic);
	}

	/**
	 * @return the badge associated with this objective
	 */
	public final Badge getBadge() {
		return this.badge;
	}
}
