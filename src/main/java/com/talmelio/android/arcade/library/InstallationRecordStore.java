package com.talmelio.android.arcade.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmelio.android.arcade.database.Database;
import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A storage container for information about the various game packages that the game library knows about.
 */
final class InstallationRecordStore {
	/**
	 * Keyed by game id, so a second record for the same game replaces the first.
	 */
	private final Map<Long, InstallationRecord> records = new HashMap<Long, InstallationRecord>();
	private final GameLibrary library;
	private final SQLiteDatabase database;

	/**
	 * Creates a database store of the installation records and loads them from the database.
	 *
	 * @param gameLibrary The game library that this record store will hold InstallationRecord objects for.
	 */
	InstallationRecordStore(GameLibrary gameLibrary) {
		this.database = Database.getDatabase();
		this.library = gameLibrary;

		// Records are read once here; later changes reach the map only through saveRecord.
		loadRecords();
	}
	
	/** Loads the InstallationRecord objects from the database. */
	private void loadRecords() {
		Logger.info("Loading game installations records");
		records.clear();
		Cursor cursor = database.query(
				"installation_records",
				null, null, null, null, null, null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop never
		// runs.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			InstallationRecord record = new InstallationRecord(cursor);
			records.put(record.getGameId(), record);
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * Saves an installation record to the database.
	 *
	 * @param record The InstallationRecord to save.
	 *
	 * @return True if the record was saved, false otherwise.
	 */
	final boolean saveRecord(InstallationRecord record) {
		// The map is updated before the database write, so it holds the record even when the save
		// returns false.
		records.put(record.getGameId(), record);
		return record.save(database);
	}

	/**
	 * Retrieves a single installation record by its game id.
	 * @param gameId The id of the record to get.
	 * @return The installation record, or null if it does not exist.
	 */
	final InstallationRecord getRecord(long gameId) {
		return records.get(gameId);
	}

	/**
	 * Cleans up installations whose games no longer exist, are now online only or are invalid, then deletes
	 * files in the game directories that do not belong to any game.
	 */
	final void removeStaleRecords() {
		boolean changed = false;
		for(InstallationRecord record : records.values()) {
			final Game game = library.findGameById(record.getGameId());
			
			// The game is gone from the library, so its on-disk files are removed.
			if(game == null) {
				Logger.info("Deleting game that no longer exists: " + record.getGameId());
				record.delete();
				changed = true;
			}
			else if(record.getLocation().isOnDisk() && game.isStreamed()) {
				Logger.info("Deleting game that is now online only: " + game.getTitle());
				library.uninstall(game);
				changed = true;
			}
			else if(record.getLocation().isOnDisk() && !game.validateInstall(library)) {
				Logger.info("Deleting game that is marked as invalid: " + game.getTitle());
				changed = true;
			}
			
			if(changed) {
				saveRecord(record);
			}
		}

		// External is swept before internal; both use the same rules.
		deleteStrayFiles(FileUtils.getExternalGamesPath());
		deleteStrayFiles(FileUtils.getInternalGamesPath());
	}

	/**
	 * Checks every file in a given directory for validity. If the file is not a numeric id then
	 * it is deleted. If the filename is numeric but doesn't reference a game it will also be deleted.
	 *
	 * This method is a no-op if the directory doesn't exist or doesn't contain any files.
	 *
	 * @param directory The directory containing files that need to be validated.
	 */
	private void deleteStrayFiles(String directory) {
		// listFiles returns null when the directory is missing or is not a directory.
		File[] files = new File(directory).listFiles();
		if(files != null) {
			for (File file : files) {
				final String filename = file.getName();
				try {
					// Names that are not plain numbers fail here, so a leftover "42.tmp" directory
					// is deleted too.
					long gameId = Long.parseLong(filename);
					// A numeric name is kept whenever the library knows the game, even if no
					// record exists.
					if (library.findGameById(gameId) == null) {
						Logger.info("Deleting file which is not attached to any game: " + file.getPath());
						FileUtils.delete(file);
					}
				}
				catch (NumberFormatException e) {
					Logger.info("Deleting file which is not attached to any game: " + file.getPath());
					FileUtils.delete(file);
				}
			}
		}
	}
}
