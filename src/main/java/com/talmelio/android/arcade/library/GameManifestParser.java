package com.talmelio.android.arcade.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.database.Database;
import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * GameManifestParser incrementally parses the game manifest and stores its
 * games in the database.
 */
public final class GameManifestParser {

	/** The SQLite database used for storing manifest data. */
	private final SQLiteDatabase database;
	/** Values being saved to the database. */
	private final ContentValues pendingValues = new ContentValues();
	/**
	 * The manifest version currently stored, which <code>version</code> is
	 * checked against.
	 */
	private final int currentVersion;
	/**
	 * Whether the current version is to be replaced even if its version number
	 * is the same as the parsed manifest's version number.
	 */
	private final boolean reloadCurrent;
	/**
	 * The path to the local copy of the game manifest.
	 */
	private final String manifestPath;
	/** The listener to notify when progress is made. */
	private final ProgressListener listener;

	/** The version number of the manifest being loaded. */
	private int version = -1;
	/** The number of games contained in this manifest. */
	private int gamesCount = 0;
	/** The total number of games parsed so far. */
	private int gamesParsed = 0;
	/** Whether any data was updated during the parsing process. */
	private boolean updated = false;
	/** Parsed AS2 API URL of the manifest **/
	private String as2ApiUrl = null;
	/** Parsed AS3 API URL of the manifest **/
	private String as3ApiUrl = null;

	/**
	 * List of game ids included in manifest
	 */
	private LinkedList gameIds = new LinkedList();

	/**
	 * List of badge ids included in manifest
	 */
	private LinkedList badgeIds = new LinkedList();

	/**
	 * List of stats ids included in manifest
	 */
	private LinkedList statisticIds = new LinkedList();

	/**
	 * Constructs a new manifest parser.
	 * 
	 * @param filePath
	 *            the path to the local copy of the game manifest
	 * @param application
	 *            the application context in which this parsing task is running
	 * @param replaceCurrent
	 *            whether the current manifest should be replaced if it matches
	 *            the version of the file being parsed
	 * @param progressListener
	 *            an optional listener to be notified every time some amount of
	 *            progress has been made
	 */
	public GameManifestParser(final String filePath,
			ArcadeApplication application, boolean replaceCurrent,
			ProgressListener progressListener) {
		this.manifestPath = filePath;
		// currentVersion is read once here, so a version stored after construction is not seen by
		// this parser.
		this.database = Database.getDatabase();
		this.currentVersion = application.getManifestVersion();
		this.listener = progressListener;

		this.reloadCurrent = replaceCurrent;
	}

	/**
	 * Parses the manifest from disk. Nothing happens if the manifest file is
	 * not available or if its version is not newer than the stored one.
	 * 
	 * @return true if the manifest was successfully loaded and stored
	 */
	public final boolean load() {
		boolean validLoad = false;

		if (FileUtils.exists(this.manifestPath)) {
			Logger.info("Parsing game manifest, reloadCurrent="
					+ this.reloadCurrent);

			InputStream in = null;
			// Every game row written during parsing shares this transaction. The rows are kept
			// only if setTransactionSuccessful runs, so a rejected or broken manifest leaves the
			// stored games as they were.
			database.beginTransaction();
			try {
				in = FileUtils.openFile(this.manifestPath);
				if (in != null) {
					// The manifest is read as a stream with a 32 KB buffer, and games are handled
					// one at a time rather than as one large tree.
					final BufferedReader buffer = new BufferedReader(
							new InputStreamReader(in, "UTF-8"), 32768);
					final JSONTokener parser = new JSONTokener(buffer.lines().collect(Collectors.joining("\n")));
					parseManifest(parser);

					// Commits only when a version was read, both API URLs are non-empty and every
					// announced game was parsed. For example, games_count 120 with 119 parsed
					// games rolls everything back.
					if (version >= 0 && Strings.isNotEmpty(as2ApiUrl) && Strings.isNotEmpty(as3ApiUrl)
							&& gamesParsed == gamesCount) {
						ContentValues values = new ContentValues();
						values.put("version", Integer.valueOf(version));
						values.put("as2_api_url", as2ApiUrl);
						values.put("as3_api_url", as3ApiUrl);
						// A single manifests row with id 1 holds the version and the URLs. update
						// changes that row but never inserts it.
						database.update("manifests", values, "manifest_id=?",
								new String[] { "1" });
						database.setTransactionSuccessful();
						validLoad = true;
						// updated gates pruneStale, so rows are pruned only after a committed
						// load.
						updated = true;
					}
				}
			} catch (JSONException e) {
				Logger.errorWithThrowable("JSONException", e);
			} catch (ClassCastException e) {
				Logger.errorWithThrowable("ClassCastException", e);
			} catch (IOException e) {
				Logger.errorWithThrowable("IOException", e);
			} catch (LibraryException e) {
				// parseManifest throws this when the version is not newer. The transaction is
				// rolled back and no error is logged.
				Logger.info("Manifest update not required, skipping");
			} catch (NullPointerException e) {
				Logger.infoWithThrowable("NullPointerException", e);
			} finally {
				// The transaction ends before pruneStale runs, so pruning happens in its own
				// transaction and only sees committed data.
				database.endTransaction();
				pruneStale();
				FileUtils.closeQuietly(in);
			}
		}

		return validLoad;
	}

	/**
	 * Removes all items from the database that are no longer in the manifest
	 */
	private void pruneStale() {
		if (updated) {
			Database.lock(database);
			database.beginTransaction();
			try {
				// Prune stale games
				Long[] gidsArray = new Long[gameIds.size()];
				// The numeric ids are joined into the SQL text. For example, ids 3, 7 and 12 give
				// game_id NOT IN(3,7,12).
				String gids = TextUtils.join(",", gameIds.toArray(gidsArray));
				int rows = database.delete("games", "game_id NOT IN(" + gids
						+ ")", null);
				Logger.info("Deleted " + rows + " games");

				// Prune stale badges
				Long[] bidsArray = new Long[badgeIds.size()];
				String bids = TextUtils.join(",", badgeIds.toArray(bidsArray));
				rows = database.delete("badges", "badge_id NOT IN(" + bids
						+ ")", null);
				Logger.info("Deleted " + rows + " badges");

				// Prune stale stats
				Long[] sidsArray = new Long[statisticIds.size()];
				String sids = TextUtils.join(",",
						statisticIds.toArray(sidsArray));
				rows = database.delete("statistics", "statistic_id NOT IN("
						+ sids + ")", null);
				Logger.info("Deleted " + rows + " statistics");

				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
				Database.unlock(database);
			}
		}
	}

	/**
	 * Parses the manifest files into its logical pieces.
	 * 
	 * @param parser
	 *            a parser used to handle JSON data
	 * @throws JSONException
	 *             if the manifest contains a malformed JSON string
	 * @throws LibraryException
	 *             if the manifest is already up-to-date
	 */
	private void parseManifest(JSONTokener parser) throws JSONException, LibraryException {
		// The first character must be an open brace.
		if (parser.nextClean() != '{') {
			throw parser.syntaxError("A JSONObject text must begin with '{'");
		}

		// This loop reads the top-level object key by key, so the games array can be consumed
		// element by element instead of being built whole.
		while (true) {
			char ch = parser.nextClean();

			switch (ch) {
			// nextClean returns 0 at end of input, which means the object was never closed.
			case 0:
				throw parser.syntaxError("A JSONObject text must end with '}'");
			case '}':
				return;
			default:
				parser.back();
				Object key = parser.nextValue();
				String name = key.toString();

				if (parser.nextClean() != ':') {
					throw parser.syntaxError("Expected a ':' after a key");
				}

				if ("games".equals(name)) {
					ch = parser.nextClean();
					int closer;
					// Parentheses are accepted as array delimiters as well as brackets. closer
					// records which closing character must match.
					if (ch == '[') {
						closer = ']';
					} else if (ch == '(') {
						closer = ')';
					} else {
						throw parser.syntaxError("A JSONArray text must start with '['");
					}

					if (parser.nextClean() != ']') {
						parser.back();
						while (true) {
							// A bare comma stands for an empty element. back() leaves the comma
							// for the separator switch below.
							if (parser.nextClean() == ',') {
								parser.back();
							} else {
								parser.back();
								Object gameObj = parser.nextValue();
								if (gameObj instanceof JSONObject) {
									JSONObject gameData = (JSONObject) gameObj;
									// Non-objects and games without an id or permalink are skipped
									// and not counted. gamesParsed then falls short of
									// games_count, and load does not commit.
									if (gameData.has("id") && gameData.has("permalink")) {
										// Only parse games with at least an ID
										// and
										// permalink
										Game newGame = new Game(gameData);
										newGame.saveToDatabase(database,
												pendingValues);
										// pendingValues is reused for every game, so it must be
										// cleared after each save.
										pendingValues.clear();
										
										gamesParsed++;
										gameIds.add(newGame.getId());
										
										badgeIds.addAll(newGame.getBadgeIds());
										statisticIds.addAll(newGame.getStatisticIds());
										
										// Progress is reported every 10 games and at the last one,
										// so 25 games report at 10, 20 and 25. If games_count has
										// not been read before the array, nothing is reported.
										if (this.listener != null
												&& gamesCount > 0
												&& ((gamesParsed % 10) == 0 || gamesParsed >= gamesCount)) {
											this.listener.onProgress(
													gamesParsed, gamesCount);
										}
									}
								}
								// Else: do nothing - this is not a game object.
							}

							ch = parser.nextClean();
							switch (ch) {
							case ',':
							case ';':
								// A separator followed by ']' ends the array, so a trailing comma
								// is accepted.
								if (parser.nextClean() == ']') {
									break;
								}
								parser.back();
								continue;
							case ')':
							case ']':
								// The closing character must match the opening one, for example
								// ')' only after '('.
								if (closer != ch) {
									throw parser
											.syntaxError("Expected a '"
													+ new Character(
															(char) closer)
													+ "'");
								}
								break;
							default:
								throw parser.syntaxError("Expected a ',' or ']'");
							}
							// Reached only after the array closes, and it leaves the element loop.
							break;
						}
					}
				} else {
					Object value = parser.nextValue();

					if (name.equals("version")) {
						// The cast needs an integer version, and anything else throws
						// ClassCastException, which load catches. Games saved before this key are
						// undone by the rollback when the version is rejected.
						version = (Integer) value;

						// Verify that the new manifest is a later version than
						// the current version. If the current version needs to
						// be replaced, then this check is made inclusively.
						if (this.reloadCurrent) {
							if (version < this.currentVersion) {
								throw new LibraryException();
							}
						} else if (version <= this.currentVersion) {
							throw new LibraryException();
						}
					} else if (name.equals("as2_api_url")) {
						as2ApiUrl = (String) value;
					} else if (name.equals("as3_api_url")) {
						as3ApiUrl = (String) value;
					} else if (name.equals("games_count")) {
						// Must appear before the games array for progress reporting. A non-integer
						// value throws ClassCastException.
						gamesCount = (Integer) value;
					}
					// Else ignore this value - we don't care.
				}

				// ';' separates members like ','. A separator directly before '}' also ends the
				// object.
				switch (parser.nextClean()) {
				case '}':
					// Stop parsing when receiving a '}'
					return;
				case ',':
				case ';':
					if (parser.nextClean() != '}') {
						parser.back();
						continue;
					}
					return;
				default:
					throw parser.syntaxError("Expected a ',' or '}'");
				}
			}
		}
	}
}
