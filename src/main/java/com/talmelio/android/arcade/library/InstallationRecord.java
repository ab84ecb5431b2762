/*
 * Holds a game's install location and version, mirrored in the installation_records table; records
 * come from a Game, taking its latest version, or from a stored row.
 */
package com.talmelio.android.arcade.library;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmelio.android.util.FileUtils;

public final class InstallationRecord {
	private final long version;
	private volatile InstallLocation location;
	private final long gameId;

	public InstallationRecord(Game game, InstallLocation installLocation) {
		this.location = installLocation;
		this.version = game.getLatestVersion();
		this.gameId = game.getId();
	}

	public InstallationRecord(Cursor cursor) {
		this.gameId = cursor.getInt(cursor.getColumnIndex("game_id"));
		this.version = cursor.getLong(cursor.getColumnIndex("version"));
		// valueOf throws IllegalArgumentException if the stored name matches no InstallLocation
		// constant.
		this.location = InstallLocation.valueOf(cursor.getString(cursor.getColumnIndex("install_location")));
	}

	public final boolean save(SQLiteDatabase db) {
		boolean success;
		// Only EXTERNAL or INTERNAL locations keep a row; NONE or EMBEDDED removes it instead.
		if(location.isOnDisk()) {
			ContentValues values = new ContentValues();
			values.put("game_id", gameId);
			values.put("install_location", location.name());
			values.put("version", version);
			// replace returns -1 on error, so any row id counts as success.
			success = db.replace("installation_records", null, values) >= 0;
		} else {
			success = db.delete("installation_records", "game_id=?", new String[] {String.valueOf(gameId)}) >= 0;
		}
		return success;
	}

	public final long getVersion() { return version; }

	public final long getGameId() { return gameId; }

	/**
	 * Throws IllegalStateException once the location is NONE.
	 */
	public final String getPath() { return location.getPath(gameId, false); }

	/**
	 * Removes the files and marks the record NONE; the database row is untouched until save,
	 * which then deletes it.
	 */
	public final void delete() {
		// The check keeps EMBEDDED records from having their directories removed.
		if(location.isOnDisk()) {
			FileUtils.deleteDirectory(getPath());
			location = InstallLocation.NONE;
		}
	}

	public final InstallLocation getLocation() { return location; }
}
