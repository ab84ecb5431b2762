/*
 * Turns list settings and game data into small string maps for analytics tracker hits. Every value
 * goes through putTruncated so it stays under a fixed length, and LinkedHashMap keeps the entries
 * in insertion order.
 */
package com.talmelio.android.arcade;

import com.talmelio.android.arcade.library.Game;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Utility methods for the Talmelio Arcade application
 */
public final class ArcadeUtils {
	
	/**
	 * Converts an integer sort order into a String representation, for
	 * analytics purposes
	 * @param sortOrder The sort order indicator
	 * @return A String representation of the order type
	 */
	public static String getSortName(int sortOrder) {
		// Only 2 and 3 have names; any other value, including 0 or a negative one, reports as
		// "Other".
		return sortOrder == 2 ?  "Newest" : sortOrder == 3 ? "Rating" : "Other";
	}
	
	/**
	 * Converts a filter bitmask into a Map of Strings to include in a tracker hit
	 * @param filterBits The filter bitmask to check
	 * @return A Map of strings to include in a tracker hit
	 */
	public static Map getFilterSettings(int filterBits) {
		final Map settings = new LinkedHashMap();
		// The flag array and the label array are walked by the same index, so both must come from
		// filterLabels in matching order, and the flag array must not be longer than the labels.
		final boolean[] selections = GameListActivity.filterLabels.toFlagArray(filterBits);
		final String[] labels = GameListActivity.filterLabels.toStringArray();
		for (int count = 0; count < selections.length; count++) {
			putTruncated(settings, labels[count], Boolean.toString(selections[count]));
		}
		return settings;
	}
	
	/**
	 * Gets details about a game by adding its path and author
	 * @param game The game whose details are to be queried
	 * @return A Map of Strings to include in a tracker hit
	 */
	public static Map getGameDetails(Game game) {
		final Map settings = new LinkedHashMap();
		// A null game yields an empty map rather than an error.
		if (game != null) {
		    final StringBuffer buffer = new StringBuffer();
		    // For example, author "a1" and permalink "pong-x" give the path "a1 / pong-x".
		    buffer.append(game.getAuthor()).append(" / ").append(game.getPermalink());
			putTruncated(settings, "path", buffer.toString());
			putTruncated(settings, "author", game.getAuthor());
		}
		return settings;
	}
	
	/**
	 * Truncates and inserts a key/value pair into a Map
	 * @param map The map to update
	 * @param key The key to update
	 * @param value The value to truncate
	 */
	public static void putTruncated(Map map, String key, String value) {
		// Values shorter than 255 characters go in unchanged; longer ones are cut to their first
		// 254, so a 300-character value is stored as 254 characters. The value must not be null.
		if (value.length() < 255) {
			map.put(key, value);	
		} else {
			map.put(key, value.substring(0, 255 - 1));
		}
	}
	
}
