package com.talmelio.android.arcade.badges;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.session.StatisticsManager;
import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.JsonParser;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Badges are analogous to categories of objectives. Successfully completing a
 * badge requires fulfilling each of the objectives associated with the badge.
 */
public final class Badge {

	/** The unique identifier for this badge. */
	private final long badgeId;
	/** The name of this badge. */
	private final String name;
	/** The description of this badge. */
	private final String description;
	/** The difficulty level of this badge. */
	private final BadgeDifficulty difficulty;
	/** The URL associated with this badge's icon. */
	private final String imageUrl;
	/** A JSON repesentation of the objectives associated with this badge. */
	private final JSONArray accomplishmentTasks;
	/** The game associated with this badge. */
	private final Game game;

	/** The list of the objectives needed for this badge. */
	private final List objectives = new LinkedList();

	/**
	 * Constructs a new Badge instance from a database record.
	 * 
	 * @param game
	 *            the game associated with this badge
	 * @param record
	 *            the database record representing this badge
	 */
	public Badge(final Game game, Cursor record) {
		badgeId = record.getInt(record.getColumnIndex("badge_id"));

		this.game = game;
		this.name = record.getString(record.getColumnIndex("name"));
		this.description = record.getString(record.getColumnIndex("description"));
		// save stores the enum name, and fromName accepts any case. A level that is not one of the
		// four names throws here.
		this.difficulty = BadgeDifficulty.fromName(record.getString(record
				.getColumnIndex("level")));
		this.imageUrl = record
				.getString(record.getColumnIndex("image_url"));
		this.accomplishmentTasks = JsonParser.parseJsonArray(record
				.getString(record.getColumnIndex("accomplishment_tasks")));

		// Only this constructor builds objectives. A badge built from JSON keeps an empty list, so
		// its isCompletedBy returns true.
		this.loadObjectives(this.accomplishmentTasks);
	}

	/**
	 * Constructs a new Badge instance from a JSON record.
	 * 
	 * @param game
	 *            the Game instance associated with this badge
	 * @param jBadge
	 *            the JSON object describing this badge
	 */
	public Badge(final Game game, JSONObject jBadge) {
		this.badgeId = jBadge.optLong("id");

		this.game = game;
		this.name = jBadge.optString("name");
		this.description = jBadge.optString("description");
		this.difficulty = BadgeDifficulty.fromName(jBadge.optString("level"));
		this.imageUrl = jBadge.optString("image_url");
		// optJSONArray gives null when the key is absent or not an array. save then leaves the
		// accomplishment_tasks column out.
		this.accomplishmentTasks = jBadge.optJSONArray("accomplishment_tasks");
	}

	/**
	 * Stores this badge in a database.
	 * 
	 * @param db
	 *            the database tracking this badge
	 * @return whether this badge was successfully saved
	 */
	public final boolean save(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("badge_id", Long.valueOf(this.badgeId));
		values.put("game_id", Long.valueOf(this.game.getId()));
		values.put("name", this.name);
		values.put("description", this.description);
		values.put("level", this.difficulty.name());
		values.put("image_url", this.imageUrl);
		// An omitted column is not part of the replaced row, so it gets the column's default
		// rather than any earlier value.
		if (this.accomplishmentTasks != null) {
			values.put("accomplishment_tasks",
					this.accomplishmentTasks.toString());
		}

		// replace overwrites a row that conflicts on a unique constraint, otherwise it inserts. It
		// returns -1 on failure, hence the check for a non-negative row id.
		long rowId = db.replace("badges", null, values);
		return rowId >= 0;
	}

	/**
	 * @return the name of this badge
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * @return the description of this badge
	 */
	public final String getDescription() {
		return this.description;
	}

	/**
	 * @return the difficulty level of this badge
	 */
	public final BadgeDifficulty getDifficulty() {
		return this.difficulty;
	}

	/**
	 * @return the URL for this badge's icon
	 */
	public final String getImageUrl() {
		return this.imageUrl;
	}

	/**
	 * @return a unique URL for identifying this badge
	 */
	public final String getBadgeUrl() {
		// For example, badge 42 gives the badge cache folder followed by /42.
		return FileUtils.getBadgeCacheDir() + "/" + this.badgeId;
	}

	/**
	 * @return the game associated with this badge
	 */
	public final Game getGame() {
		return this.game;
	}

	/**
	 * @return a list of all badge objectives
	 */
	public final List getObjectives() {
		return this.objectives;
	}

	/**
	 * Determines whether this badge has been awarded to the current user.
	 * 
	 * @param statManager
	 *            the StatisticsManager which tracks the player's progress
	 * @return true if and only if all of this badge's objectives have been
	 *         completed
	 */
	public final boolean isCompletedBy(StatisticsManager statManager) {
		// An empty objective list makes this return true.
		Iterator it = this.objectives.iterator();
		while (it.hasNext()) {
			BadgeObjective objective = (BadgeObjective) it.next();
			if (!objective.isCompletedBy(statManager)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * @return the unique identifier of this badge
	 */
	public final long getId() {
		return this.badgeId;
	}
	
	/**
	 * @return 5, 15, 30 or 60, depending on this badge's difficulty
	 */
	public final int getTimeLimitMinutes() {
		// The default branch also covers EASY, so every path returns a value.
		switch (this.difficulty) {
		case EASY:
		default:
			return 5;
		case MEDIUM:
			return 15;
		case HARD:
			return 30;
		case IMPOSSIBLE:
			return 60;
		}
	}

	/**
	 * Loads the objectives associated with this badge, making them available
	 * through the <code>objectives</code> property.
	 * 
	 * @param jaObjectives
	 *            the JSON representation of this badge's objectives
	 */
	private void loadObjectives(JSONArray jaObjectives) {
		// Clearing first makes the list reflect only this array. Null arrays and entries that are
		// not objects add nothing.
		this.objectives.clear();
		if (jaObjectives != null) {
			for (int i = 0; i < jaObjectives.length(); i++) {
				JSONObject jObjective = jaObjectives.optJSONObject(i);
				if (jObjective != null) {
					// Each new objective registers itself with its statistic during construction.
					BadgeObjective objective = new BadgeObjective(this,
							jObjective);
					this.objectives.add(objective);
				}
			}
		}
	}
}
