package com.talmelio.android.arcade.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.database.Database;
import com.talmelio.android.arcade.session.User;
import com.talmelio.android.arcade.session.UserGameData;
import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.JsonParser;
import com.talmelio.android.util.Logger;

import org.json.JSONObject;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A container for the entire set of games that are known to the arcade application.
 */
public final class GameLibrary extends GameCollection {
	/**
	 * Volatile as well as guarded by the synchronized accessors.
	 */
	private volatile boolean ready = false;
	private InstallationRecordStore installationRecords;
	private final ArcadeApplication application;
	private final ProgressListener progressListener;

	private User user; /* The current active user. */
	private final SQLiteDatabase database;

	/** Creates the main library from the database tables. */
	public GameLibrary(ArcadeApplication application, ProgressListener progressListener) {
		this.application = application;
		this.progressListener = progressListener;
		database = Database.getDatabase();
		readGames();
	}

	/** Reads the games, the manifest row and the installation records from the database tables. */
	private void readGames() {
		games.clear();
		Cursor cursor = null;
		try {
			cursor = database.query("games", null, null, null, null, null, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				// Only games whose requirements are met enter the library.
				if(new Game(database, cursor).hasRequirements()) {
					games.add(new Game(database, cursor));
				}
				cursor.moveToNext();
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		try {
			// The manifest row with id 1 must exist; without it the column reads below throw.
			cursor = database.query("manifests", null, "manifest_id=?", new String[]{"1"}, null, null, null);
			cursor.moveToFirst();
			manifestVersion.set(cursor.getInt(cursor.getColumnIndex("version")));
			as2Url = cursor.getString(cursor.getColumnIndex("as2_api_url"));
			as3Url = cursor.getString(cursor.getColumnIndex("as3_api_url"));
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		// Reads the stored installation records for the games loaded above.
		installationRecords = new InstallationRecordStore(this);

		// Read the info of the embedded games.
		JSONObject gamesJSON = JsonParser.parseJsonObject(FileUtils.readFile("embedded_games.json"));
		if(gamesJSON != null) {
			JSONArray embeddedGames = gamesJSON.optJSONArray("games");
			if(embeddedGames != null) {
				for(int i = 0; i < embeddedGames.length(); ++i) {
					Game embeddedGame = loadGameFromJson(embeddedGames.optJSONObject(i));
					if(embeddedGame != null) {
						games.add(embeddedGame);
						// Embedded games get a fresh EMBEDDED record rather than one from the
						// database.
						embeddedGame.setInstallRecord(new InstallationRecord(embeddedGame, InstallLocation.EMBEDDED));
					}
				}
			}
		}

		rebuildTags();

		// Stored records are attached only to games that are not embedded.
		for(Game game : (ArrayList<Game>) games) {
			InstallationRecord ir = installationRecords.getRecord(game.getId());

			if (ir != null && !game.isEmbedded()) {
				game.setInstallRecord(ir);
			}
		}
	}

	/**
	 * Parses the downloaded game list into the database when it is newer than the stored one and
	 * then reads the games again, so the library holds the new list.
	 */
	public synchronized void load() {
		if(new GameManifestParser(FileUtils.getPath("all_games.json.gz"), application, false, progressListener).load()) {
			readGames();
			User current = user;
			user = null;
			if(current != null) {
				reloadUserData(current);
			}
		}
		removeStaleInstallations();
		markLoaded();
	}

	/** Creates a game from its JSON description. */
	private static Game loadGameFromJson(JSONObject json) {
		return json == null ? null : new Game(json);
	}

	/**
	 * Reload all the games with new user data.
	 * @param user The new user to load the game information for.
	 */
	public synchronized void reloadUserData(User user) {
		// Does nothing when the same user id is already loaded; a null user throws here.
		if(this.user == null || user.getId() != this.user.getId()) {
			Logger.info("Reloading user game data");
			this.user = user;

			Map<Long, UserGameData> userGameData = new HashMap<Long, UserGameData>();
			Cursor cursor = null;
			try {
				cursor = database.query("user_game_data",
						null, "user_id=?", new String[]{String.valueOf(user.getId())}, null, null, null);
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					UserGameData ugd = new UserGameData(cursor);
					userGameData.put(ugd.getGameId(), ugd);
					cursor.moveToNext();
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}

			for(Game g : (ArrayList<Game>) games) {
				final UserGameData ugd = userGameData.get(g.getId());
				if(ugd != null) {
					g.setUserData(ugd);
				} else {
					// Games with no stored data for this user get a new empty entry, so every game
					// has user data.
					g.setUserData(new UserGameData(user.getId(), g.getId()));
				}
			}
		}
	}

	/**
	 * Uninstalls a game and saves its installation record in the database.
	 * @param game The game to uninstall.
	 * @return True if the installation record was saved.
	 */
	public synchronized boolean uninstall(Game game) {
		Logger.info("Uninstalling " + game.getTitle());
		game.uninstall();
		// Saving a record that is no longer on disk deletes its database row.
		return saveInstallation(game.getInstallRecord());
	}

	/**
	 * Updates the database with the latest installation "ledger."
	 * @param installationRecord The installation record to save.
	 */
	public synchronized boolean saveInstallation(InstallationRecord installationRecord) {
		return installationRecords.saveRecord(installationRecord);
	}

	/**
	 * Removes all stale game packages that still exist on disk but have no known game information.
	 */
	public synchronized void removeStaleInstallations() {
		installationRecords.removeStaleRecords();
	}

	/**
	 * Returns whether or not the library has been marked as loaded.
	 * @return True if it is ready.
	 */
	public synchronized boolean isLoaded() {
		return ready;
	}

	/** Declares this library ready to be used. */
	public synchronized void markLoaded() {
		ready = true;
	}
}
