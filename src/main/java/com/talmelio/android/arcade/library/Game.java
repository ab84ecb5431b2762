/*
 * Models one catalogue game, built either from a games-table row plus its statistics and badges
 * rows or from a server JSON object, and written back by saveToDatabase. Install state lives in an
 * InstallationRecord that starts at NONE; download fetches the manifest's files into a temporary
 * directory and swaps in a new record only when every file arrived and the byte total matches.
 * isEmbedded, isStreamed, requiresDownload and isLaunchable are derived from that record, the
 * downloadable flag and whether the AppSession is active, and they drive getActionIds,
 * validateInstall and launch. Summary and manifest updates change the in-memory fields only after
 * the database row was updated, and buildPlayerHtml renders a page that embeds the game scaled to
 * the screen.
 */
package com.talmelio.android.arcade.library;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.DisplayGameLandscape;
import com.talmelio.android.arcade.DisplayGamePortrait;
import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.game.GameSummary;
import com.talmelio.android.arcade.session.AppSession;
import com.talmelio.android.arcade.database.Database;
import com.talmelio.android.arcade.badges.Badge;
import com.talmelio.android.arcade.badges.BadgeDifficultyComparator;
import com.talmelio.android.arcade.image.FeaturedImage;
import com.talmelio.android.arcade.image.GameIconImage;
import com.talmelio.android.arcade.session.UserGameData;
import com.talmelio.android.arcade.statistics.Statistic;
import com.talmelio.android.net.ApiClient;
import com.talmelio.android.net.LocalServer;
import com.talmelio.android.net.ServerResponse;
import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.JsonParser;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.ResultCode;
import com.talmelio.android.util.ResultListener;
import com.talmelio.android.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Identity is gameId alone: equals compares only the id, so two instances for the same game are
 * equal even when their ratings or manifests differ.
 */
public final class Game {

  /**
   * categoryNames and categoryLabels are parallel arrays matched by index, so both must change
   * together; "All Games" is also the category the JSON constructor uses when none is given.
   */
  public static final String[] categoryNames = { "All Games", "Staff Favorites", "My Favorites" };
  public static final int[] categoryLabels = {R.string.category_all_games,
                                              R.string.category_staff_favorites,
                                              R.string.category_my_favorites };
  /**
   * The insertion order below is the order in which actions are offered: getActionIds clones this
   * set and only removes entries, so its result keeps this order. The set holds Integer resource
   * ids and is never changed after the static block.
   */
  private static final LinkedHashSet actionLabels = new LinkedHashSet();

  static {
    actionLabels.add(R.string.action_play);
    actionLabels.add(R.string.action_install);
    actionLabels.add(R.string.action_uninstall);
    actionLabels.add(R.string.action_update);
    actionLabels.add(R.string.action_reinstall);
    actionLabels.add(R.string.action_information);
    actionLabels.add(R.string.action_rate);
    actionLabels.add(R.string.action_high_scores);
    actionLabels.add(R.string.action_comment);
  }

  private final long gameId;
  private final String author;
  private final String permalink;
  private final String title;
  private final String category;
  /**
   * The volatile fields are rewritten by updateSummary and applyPartialManifest under the object's
   * lock, while the getters read them without locking; volatile makes each new value visible to
   * other threads, though not a group of fields as one unit.
   */
  private volatile double rating;
  private volatile boolean underJudgement;
  private volatile boolean as3;
  private volatile String bgColor;
  private final String description;
  private final String instructions;
  private final String news;
  private volatile int width;
  private volatile int height;
  private final String iconUrl;
  private final String featuredImageUrl;
  private volatile String filename;
  private volatile long latestVersion;
  private volatile String baseUrl;
  private volatile JSONArray files;
  /**
   * Package-visible; download compares it with bytesDownloaded to decide whether an install is
   * complete.
   */
  volatile int totalSize;
  /**
   * Held in seconds: getPublishedDate multiplies it by 1000 before initState compares it with the
   * current time in milliseconds.
   */
  private final long publishedAt;
  private final int position;
  private final boolean downloadable;
  private final boolean fullscreen;
  private final boolean featured;
  private final String requirements;
  private volatile boolean hasHighScores;

  private final GameIconImage iconImage;
  private final FeaturedImage featuredImage;

  /**
   * Computed once in initState, so a game loaded just under a week after publication keeps
   * reporting new until it is loaded again.
   */
  private boolean isRecent;

  //thread safe variables
  final Object downloadLock = new Object();
  /**
   * busy and downloadCallback are only read or written while holding downloadLock.
   */
  private boolean busy = false;
  /**
   * Reset to 0 at the start of each download and increased by each file's manifest size, not by
   * the bytes actually written, after that file downloads successfully.
   */
  AtomicInteger bytesDownloaded = new AtomicInteger(0);
  ResultListener downloadCallback = null;
  /**
   * Can be null until setUserData runs; hasLocalRating guards against that, but updateSummary
   * (when the summary rating differs), recordGameplay and isFavorite call methods on it directly
   * and need it set first.
   */
  private volatile UserGameData userData;

  /**
   * Null only until initState runs at the end of either constructor; setInstallRecord rejects
   * null, so afterwards it always holds a record.
   */
  private volatile InstallationRecord installRecord = null;

  // map of stat_name -> statistic
  private final Map statistics = new HashMap();

  // map of badge_name -> badge
  private final Map badges = new HashMap();

  /**
   * The cursor must already be positioned on a games row; columns are read by name, then the
   * statistics and badges tables are queried for rows with the same game_id. Null text columns
   * become "", and non-empty ones are trimmed, so whitespace-only text also ends up as "".
   */
  public Game(final SQLiteDatabase db, final Cursor psCursor) {
    gameId = psCursor.getInt(psCursor.getColumnIndex("game_id"));
    author = psCursor.getString(psCursor.getColumnIndex("author"));
    permalink = psCursor.getString(psCursor.getColumnIndex("permalink"));
    title = psCursor.getString(psCursor.getColumnIndex("title"));
    category = psCursor.getString(psCursor.getColumnIndex("category"));
    rating = psCursor.getDouble(psCursor.getColumnIndex("rating"));
    // The table has no judgement column, so it is derived here: a stored rating of 0 or 0.9 marks
    // the game as under judgement, while 1.0 does not.
    underJudgement = rating < 1;
    as3 = psCursor.getInt(psCursor.getColumnIndex("as3")) != 0;
    bgColor = psCursor.getString(psCursor.getColumnIndex("bgcolor"));

    final String desc = psCursor.getString(psCursor.getColumnIndex("description"));
    if (desc != null && desc.length() > 0) {
      description = desc.trim();
    } else {
      description = "";
    }
    final String instr = psCursor.getString(psCursor.getColumnIndex("instructions"));
    if (instr != null && instr.length() > 0) {
      instructions = instr.trim();
    } else {
      instructions = "";
    }
    final String ns = psCursor.getString(psCursor.getColumnIndex("news"));
    if (ns != null) {
      news = ns.trim();
    } else {
      news = "";
    }
    width = psCursor.getInt(psCursor.getColumnIndex("width"));
    height = psCursor.getInt(psCursor.getColumnIndex("height"));
    iconUrl = psCursor.getString(psCursor.getColumnIndex("icon_url"));
    featuredImageUrl = psCursor.getString(psCursor.getColumnIndex("featured_image"));
    filename = psCursor.getString(psCursor.getColumnIndex("filename"));
    latestVersion = psCursor.getLong(psCursor.getColumnIndex("latest_version"));
    baseUrl = psCursor.getString(psCursor.getColumnIndex("base_url"));
    files = JsonParser.parseJsonArray(psCursor.getString(psCursor.getColumnIndex("files")));
    totalSize = psCursor.getInt(psCursor.getColumnIndex("total_size"));
    publishedAt = psCursor.getLong(psCursor.getColumnIndex("published_at"));
    position = psCursor.getInt(psCursor.getColumnIndex("position"));
    downloadable = psCursor.getInt(psCursor.getColumnIndex("downloadable")) != 0;
    fullscreen = psCursor.getInt(psCursor.getColumnIndex("fullscreen")) != 0;
    featured = psCursor.getInt(psCursor.getColumnIndex("featured")) != 0;
    requirements = psCursor.getString(psCursor.getColumnIndex("requirements"));
    hasHighScores = psCursor.getInt(psCursor.getColumnIndex("has_high_scores")) != 0;

    // load statistics
    final String[] statArgs = new String[]{String.valueOf(gameId)};

    final Cursor statCursor =
      db.query("statistics", null, "game_id=?",
               statArgs, null, null, null);
    // With no matching rows, isAfterLast is already true after moveToFirst, so the loop never
    // runs; when two rows share a name, the later one replaces the earlier in the map.
    statCursor.moveToFirst();
    while (!statCursor.isAfterLast()) {
      final Statistic stat = new Statistic(this, statCursor);
      statistics.put(stat.getName(), stat);
      statCursor.moveToNext();
    }
    statCursor.close();

    // load badges
    final Cursor badgeCursor =
      db.query("badges", null, "game_id=?",
               statArgs, null, null, null);
    badgeCursor.moveToFirst();
    while (!badgeCursor.isAfterLast()) {
      final Badge badge = new Badge(this, badgeCursor);
      badges.put(badge.getName(), badge);
      badgeCursor.moveToNext();
    }
    badgeCursor.close();

    // The images are created once every field is assigned, and initState runs last because it
    // calls setInstallRecord with this game and reads publishedAt.
    iconImage = new GameIconImage(this);
    featuredImage = new FeaturedImage(this);
    initState();
  }

  /**
   * Missing keys fall back to the defaults written into each call: under_judgement and as3 default
   * to true, fullscreen to true, downloadable and featured to false, latest_version to 1 and
   * category to "All Games". A missing rating becomes NaN through optDouble, and a missing title
   * or author becomes "".
   */
  public Game(final JSONObject json) {
    gameId = json.optLong("id");

    author = json.optString("author");
    permalink = json.optString("permalink");
    title = json.optString("title").trim();
    category = json.optString("category", "All Games");

    rating = json.optDouble("rating");
    underJudgement = json.optBoolean("under_judgement", true);
    as3 = json.optBoolean("as3", true);
    // Passing null as the fallback keeps an absent bgcolor null, which saveToDatabase stores as
    // NULL and buildPlayerHtml replaces with #000 for the page background.
    bgColor = json.optString("bgcolor", null);

    final String desc = json.optString("description", "");
    if (desc != null && desc.length() > 0 ) {
      description = desc.trim();
    } else {
      description = "";
    }

    final String instr = json.optString("instructions", "");
    if (instr != null && instr.length() > 0) {
      instructions = instr.trim();
    } else {
      instructions = "";
    }

    final String ns = json.optString("news", null);
    if (ns != null) {
      news = ns.trim();
    } else {
      news = "";
    }

    width = json.optInt("width");
    height = json.optInt("height");

    iconUrl = json.optString("icon_url");
    featuredImageUrl = json.optString("featured_image");

    filename = json.optString("filename");
    latestVersion = json.optLong("latest_version", 1L);
    baseUrl = json.optString("base_url", null);
    files = json.optJSONArray("files");
    totalSize = json.optInt("total_size");
    publishedAt = json.optLong("published_at", 0L);
    position = json.optInt("position");

    downloadable = json.optBoolean("downloadable", false);
    fullscreen = json.optBoolean("fullscreen", true);
    featured = json.optBoolean("featured", false);
    // isNull is true for both a missing key and an explicit JSON null, and either case leaves
    // requirements null instead of holding text; hasRequirements then reports false.
    requirements = json.isNull("requirements") ? null : json.optString("requirements", null);
    hasHighScores = json.optBoolean("has_high_scores", false);

    // load statistics
    final JSONArray stats = json.optJSONArray("statistics");
    // Entries that are not JSON objects are skipped; as with the cursor path, a later statistic or
    // badge with the same name replaces the earlier one.
    if (stats != null) {
      for (int i = 0 ; i < stats.length(); i++) {
        final JSONObject statJson = stats.optJSONObject(i);
        if (statJson != null) {
          final Statistic stat = new Statistic(this, statJson);
          statistics.put(stat.getName(), stat);
        }
      }
    }

    // load badges
    final JSONArray badgeJsonArr = json.optJSONArray("badges");
    if (badgeJsonArr != null) {
      for (int i = 0; i < badgeJsonArr.length(); i++) {
        final JSONObject badgeJson = badgeJsonArr.optJSONObject(i);
        if (badgeJson != null) {
          final Badge badge = new Badge(this, badgeJson);
          badges.put(badge.getName(), badge);
        }
      }
    }

    iconImage = new GameIconImage(this);
    featuredImage = new FeaturedImage(this);
    initState();
  }

  /**
   * The user's own rating goes to userData only when it differs from the current local rating, so
   * userData must be set whenever the summary carries a non-zero user rating. The average rating
   * and high-score flag are written to the games row, and the in-memory fields change only if a
   * row was updated. underJudgement is not written; a later load from the database derives it
   * again from the stored rating. Returns true only when exactly one row changed.
   */
  public final synchronized boolean updateSummary(final SQLiteDatabase db, final GameSummary summary) {
    if(summary.getUserRating() != getLocalRating()) {
      getUserData().setRating(summary.getUserRating());
    }

    final ContentValues values = new ContentValues();
    values.put("rating", summary.getAvgRating());
    values.put("has_high_scores", summary.hasHighScores());

    final int result = db.update("games", values, "game_id = " + gameId, null);
    if(result > 0) {
      rating = summary.getAvgRating();
      hasHighScores = summary.hasHighScores();
      underJudgement = summary.isUnderJudgement();
    }

    Logger.debug("update game summary for game_id=" + gameId + " : " + result);
    return result == 1;
  }

  /**
   * Only streamed games are refreshed; GameRefreshTask runs on a new thread from the default
   * factory, and nothing waits for it or observes its result here.
   */
  public final void startInfoRefresh() {
    if (isStreamed()) {
      Executors.defaultThreadFactory().newThread(new GameRefreshTask(this)).start();
    }
  }

  /**
   * Sends the current latestVersion so the server can answer whether an update exists. Returns
   * true when the server reports no update and also when an update was applied, without checking
   * whether applyPartialManifest succeeded; returns false on a failed request, an unparsable body
   * or success=false. download calls this first and only logs a false result.
   */
  final boolean refreshManifest() {
    Logger.info("Checking for updated game info ("+this.title+")");
    final ServerResponse response =
      ApiClient.getInstance().get("/games/manifest.json?game_id=" + getId() +
                             "&version=" + getLatestVersion());

    if (response.isSuccess()) {
      final JSONObject json = response.getJson();
      if (json == null) { // parse failure
        Logger.warn("Couldn't parse game updated manifest response for " + this.getTitle());
      } else if (json.optBoolean("success", false)) {
        final boolean update = json.optBoolean("update", false);
        if (!update) {
          Logger.info("Manifest for " + this.getTitle() + " is up to date!");
          return true;
        } else {
          final SQLiteDatabase db = Database.getInstance();
          applyPartialManifest(db, json);
          return true;
        }
      } else {
        Logger.warn("Success=false while updating manifest for " + this.getTitle());
      }
    }
    return false;
  }

  // handles update of manifest for versions change
  private synchronized boolean applyPartialManifest(final SQLiteDatabase db, final JSONObject json) {
    if (json == null) {
      return false;
    }

    final ContentValues values = new ContentValues();

    int result;
    JSONArray newFiles;
    try {
      values.put("width", json.getInt("width"));
      values.put("height", json.getInt("height"));
      values.put("base_url", json.getString("base_url"));
      values.put("filename", json.getString("filename"));
      newFiles = json.getJSONArray("files");
      values.put("files", newFiles.toString());
      values.put("total_size", json.getInt("total_size"));
      values.put("latest_version", json.getLong("latest_version"));
      values.put("as3", json.getBoolean("as3"));
      values.put("bgcolor", json.getString("bgcolor"));
    } catch (JSONException e) {
      Logger.warnWithThrowable("JSONException while parsing partial manifest", e);
      return false;
    } catch (NullPointerException e) {
      Logger.warnWithThrowable("NPE while parsing partial manifest", e);
      return false;
    }

    // The id is concatenated into the where clause; update returns the number of rows changed, and
    // 0 means the game has no row yet.
    result = db.update("games", values, "game_id = " + gameId, null);
    if(result > 0) { // assign members
      width = values.getAsInteger("width");
      height = values.getAsInteger("height");
      baseUrl = values.getAsString("base_url");
      filename = values.getAsString("filename");
      files =  newFiles;
      totalSize = values.getAsInteger("total_size");
      latestVersion = values.getAsLong("latest_version");
      as3 = values.getAsBoolean("as3");
      bgColor = values.getAsString("bgcolor");
    }

    Logger.debug("Updated manifest info for " + this.getTitle() + " : " + result);
    return result == 1;
  }

  // persists game into database
  public final synchronized boolean saveToDatabase(SQLiteDatabase db, final ContentValues values) {
    final ContentValues gameValues =
      ( values == null ? new ContentValues() : values );
    gameValues.put("game_id", gameId);
    gameValues.put("filename", filename);
    gameValues.put("base_url", baseUrl);
    // A game without a files array stores "null", which reads back as no files.
    gameValues.put("files", String.valueOf(files));
    gameValues.put("total_size", totalSize);
    gameValues.put("title", title);
    gameValues.put("author", author);
    gameValues.put("permalink", permalink);
    gameValues.put("category", category);
    gameValues.put("description", description);
    gameValues.put("instructions", instructions);
    gameValues.put("news", news);
    gameValues.put("rating", rating);
    gameValues.put("as3", as3);
    // An empty or missing background colour is stored as SQL NULL rather than as an empty string.
    if(Strings.isNotEmpty(bgColor)) {
      gameValues.put("bgcolor", bgColor);
    } else {
      gameValues.putNull("bgcolor");
    }
    gameValues.put("width", width);
    gameValues.put("height", height);
    gameValues.put("latest_version", latestVersion);
    gameValues.put("icon_url", iconUrl);
    gameValues.put("featured_image", featuredImageUrl);
    gameValues.put("published_at", publishedAt);
    gameValues.put("position", position);
    gameValues.put("downloadable", downloadable);
    gameValues.put("fullscreen", fullscreen);
    gameValues.put("featured", featured);
    gameValues.put("has_high_scores", hasHighScores);
    gameValues.put("requirements", requirements);

    long result = db.replace("games", null, gameValues);

    // SQLiteDatabase.replace returns -1 on failure. Because && short-circuits, once the game row
    // or any statistic fails to save, the remaining statistics and all badges are not saved, and
    // the method returns false.
    boolean statResult = result >= 0;
    if (!statistics.isEmpty()) {
      for (final Iterator it = statistics.values().iterator(); it.hasNext(); ) {
        final Statistic stat = (Statistic)it.next();
        statResult = statResult && stat.save(db);
      }
    }

    boolean badgeResult = statResult;
    if (!badges.isEmpty()) {
      for (final Iterator it = badges.values().iterator(); it.hasNext(); ) {
        final Badge badge = (Badge)it.next();
        badgeResult = badgeResult && badge.save(db);
      }
    }

    return badgeResult;
  }

  /**
   * A game counts as new when it was published at most one week ago: 7*24*60*60*1000 = 604,800,000
   * ms, which still fits in an int. For example, a game published three days ago is new, and a
   * publishedAt of 0 is never new.
   */
  private void initState() {
    setInstallRecord(new InstallationRecord(this, InstallLocation.NONE));
    isRecent = (new Date().getTime() - getPublishedDate()) <= 7 * 24 * 60 * 60 * 1000;
  }

  /**
   * The play is counted locally first, so isFavorite sees it at once; reporting it to the server
   * then happens on a separate thread and never blocks the caller.
   */
  public final void recordGameplay() {
    getUserData().recordPlay();

    // start a background task to submit gameplays
    final GameplaysReporter task = new GameplaysReporter(this);
    final Thread thread = Executors.defaultThreadFactory().newThread(task);
    if (thread != null) {
      thread.start();
    }
  }

  /**
   * Rejecting null here is what lets isEmbedded, hasFiles and the other install checks dereference
   * installRecord without checks.
   */
  public final void setInstallRecord(final InstallationRecord rec) {
    if (rec == null) {
      throw new IllegalArgumentException("GameInstallationRecord must be non-null");
    }
    installRecord = rec;
  }

  public final void setUserData(final UserGameData data) {
    userData = data;
  }

  public final UserGameData getUserData() {
    return userData;
  }

  public final InstallationRecord getInstallRecord() {
    return installRecord;
  }

  /**
   * Fits the game into the screen while keeping its aspect ratio, then centres it. Example: an
   * 800x600 game (ratio 1.33) on a 480x800 screen (ratio 0.6) is limited by width, so scaledHeight
   * = 600*480/800 = 360 and scaledWidth = 480; the top offset is (800-360)/2 = 220, giving Rect(0,
   * 220, 480, 580).
   */
  public final Rect getScreenRect(final DisplayMetrics dimen) {
    // screen dimensions
    int screenWidth = dimen.widthPixels;
    int screenHeight = dimen.heightPixels;

    // scaled size
    int scaledHeight;
    int scaledWidth;

    if (((float)width / (float)height) > (float)screenWidth / (float)screenHeight) {
      // limited by width
      scaledHeight = (int)((float)height*((float)screenWidth / (float)width));
      scaledWidth = screenWidth;
    } else {
      // limit by height
      scaledWidth = (int)((float)width*((float)screenHeight / (float)height));
      scaledHeight = screenHeight;
    }

    final int leftX = ((screenWidth-scaledWidth) / 2);
    final int leftY = ((screenHeight-scaledHeight) / 2);

    return new Rect(leftX, leftY, leftX+scaledWidth, leftY+scaledHeight);
  }

  /**
   * Builds a complete HTML page that loads the swfobject script, places the game at
   * getScreenRect's rectangle and embeds a second movie named kourier off-screen. Streamed games
   * load from this.baseUrl; other games load from the local server under a path built from their
   * id. The local baseUrl and bgColor shadow the fields of the same names.
   */
  public final String buildPlayerHtml(final DisplayMetrics dimen,
                                     final LocalServer server,
                                     final GameCollection games) {
    final Rect gameRect = getScreenRect(dimen);

    final int top = gameRect.top;
    final int left = gameRect.left;
    final int gameWidth = gameRect.width();
    final int gameHeight = gameRect.height();

    Logger.info("Screen size: "+dimen.widthPixels+"x"+dimen.heightPixels);

    final String api2Url = games.getAs2Url();
    final String api3Url = games.getAs3Url();

    // The same uptime value goes into both the game's and kourier's flashVars, so the two movies
    // on this page share one channel id.
    final long channelId = SystemClock.uptimeMillis();
    final String baseUrl = ( isStreamed() ?
                             this.baseUrl :
                             server.buildUrl("/chat.talmelio.com/games/"+this.getId()) );
    // The version query lets a new manifest version load fresh files. For example, baseUrl
    // ".../games/42", filename "game.swf" and version 3 give
    // ".../games/42/game.swf?talmelio_game_version=3".
    final String gameUrl = baseUrl + "/" + this.filename + "?talmelio_game_version=" + this.getLatestVersion();

    String apiUrl = "";
    String gameSWF = "";
    String params = "debug_level=4&talmelio=true&talmelio_mobile=true&talmelio_mobile_app=true&talmelio_channel_id=" + channelId;
    // AS2 games are not embedded directly: the bundled GameShell.swf is loaded and told where the
    // game is through the game_swf parameter. An AS3 game is embedded from gameUrl itself. In both
    // cases the API comes from the GameCollection URL when the game is streamed and that URL is
    // non-empty, and from the bundled asset otherwise.
    if(!as3) // load the AS2 API path for AS2 games
    {
      if(isStreamed() && Strings.isNotEmpty(api2Url)) {
        apiUrl = Strings.encode(api2Url);
      } else {
        apiUrl = Strings.encode(server.buildUrl("/android_asset/flash/API.swf"));
      }

      params += "&api_path="+apiUrl+"&talmelio_api_path="+apiUrl;
      params += "&game_swf=" + Strings.encode(gameUrl);
      gameSWF = server.buildUrl("/android_asset/flash/GameShell.swf");
    } else { // AS3
      if(isStreamed() && Strings.isNotEmpty(api3Url)) {
        apiUrl = Strings.encode(api3Url);
      } else {
        apiUrl = Strings.encode(server.buildUrl("/android_asset/flash/API_AS3.swf"));
      }

      params += "&api_path="+apiUrl+"&talmelio_api_path="+apiUrl;
      gameSWF = gameUrl;
    }

    // build params
    final String fullscreen = "true";
    // A JavaScript object literal passed to embedSWF; it uses the bgColor field as is, so a
    // missing colour appears as the text null here, while the page style below uses the local
    // value that falls back to #000.
    final String gameOptions = "{allowFullScreen:'"+fullscreen+"', fullScreenOnSelection:'"+fullscreen+"', " +
                               "allowNetworking:'all', allowScriptAccess:'never', " +
                               "swliveconnect:'true', quality:'medium', hasPriority:'true', base:'"+baseUrl+"', " +
                               "flashVars:'"+params+"', bgcolor:'"+bgColor+"'}";

    // kourier    
    final String kourierFileUrl = server.buildUrl("/android_asset/flash/kourier.swf");

    // kourier gets only the shared channel id and flags, not the game or API paths.
    final String kourierParams = "talmelio=true&talmelio_mobile=true&debug_level=4&" +
                                 "talmelio_channel_id="+channelId;

    final String bgColor = Strings.isNotEmpty(this.bgColor) ? this.bgColor : "#000";

    final String kourierOptions = "{allowNetworking:'all', allowScriptAccess:'always', hasPriority:'true', swliveconnect:'true', flashVars:'"+kourierParams+"'}";

    // gameEmbedCallback polls the game's PercentLoaded every 500 ms and passes each value to
    // onLoadProgress on a global progress object, which the hosting page must provide; polling
    // stops once the value reaches 99. Both movies are embedded only after DOMContentLoaded, so
    // their target divs already exist.
    final StringBuilder html = new StringBuilder(2048);    
    html.append("<html>\n");
    html.append("  <head>\n");
    html.append("    <script type='text/javascript' src='"+server.buildUrl("/android_asset/javascript/swfobject.js")+"'></script>");
    html.append("    <style type='text/css'>\n");
    html.append("      * { margin: 0; padding: 0; }\n");
    html.append("      html,body,div{padding:0;margin:0;border:none;overflow:hidden;background-color:"+bgColor+";}\n");
    html.append("    </style>\n");
    html.append("  </head>\n");

    html.append("  <body>\n");
    html.append("    <div id='gamediv' style='position:absolute;overflow:hidden;width:"+gameWidth
                +"px;height:"+gameHeight+"px;left:"+left+"px;top:"+top+"px;'>\n");
    html.append("      <div id='game'></div>\n");
    html.append("    </div>\n");
    html.append("    <div style='position:absolute;top:-1000px;left:-1000px;width:1px;height:1px'>\n");
    html.append("      <div id='kourier'></div>\n");
    html.append("    </div>\n");
    html.append(" <script type='text/javascript'>\n");
    html.append("     function gameEmbedCallback(e){\n");
    html.append("       if(!e.success){return;}var interval, gameSWF=e.ref;\n");
    html.append("       function notifyProgress() { \n");
    html.append("         var p = gameSWF.PercentLoaded();\n");
    html.append("         progress.onLoadProgress(p);\n");
    html.append("         if(p>=99){clearInterval(interval);}\n");
    html.append("       }\n");
    html.append("       interval = setInterval(notifyProgress, 500);\n");
    html.append("     }\n");
    html.append("     document.addEventListener('DOMContentLoaded', function(){\n");
    html.append("       swfobject.embedSWF('"+kourierFileUrl+"', 'kourier', '"+gameWidth
                +"', '"+gameHeight+"', '10.0.0', null, null, "+kourierOptions+", false, false);\n");
    html.append("       swfobject.embedSWF('"+gameSWF+"', 'game', '"+gameWidth
                +"', '"+gameHeight+"', '10.0.0', false, false, "+gameOptions+", false, gameEmbedCallback);\n");
    html.append("     } ,false);\n");
    html.append(" </script>\n");
    html.append(" </body>\n");
    html.append("</html>");
    return html.toString();
  }

  public final boolean isEmbedded() {
    return (installRecord.getLocation() == InstallLocation.EMBEDDED);
  }

  /**
   * Embedded games are always launchable; any other game needs an install location other than NONE
   * and must not be streamed.
   */
  public final boolean isLaunchable() {
    return isEmbedded() || (!isStreamed() && (installRecord.getLocation() != InstallLocation.NONE));
  }

  public final boolean isBusy() {
    synchronized(downloadLock) {
      return busy;
    }
  }

  public final void setBusy(final boolean value) {
    synchronized(downloadLock) {
      busy = value;
    }
  }

  /**
   * While the AppSession is active, every game that is not embedded must be downloaded; otherwise
   * only games flagged downloadable must.
   */
  public final boolean requiresDownload() {
    return (AppSession.getInstance().isActive() ?
            !isEmbedded() :
            !isEmbedded() && downloadable);
  }

  /**
   * Never true while the AppSession is active. Otherwise it is true exactly for non-embedded games
   * with downloadable false, because requiresDownload is then false.
   */
  public final boolean isStreamed() {
    return ( AppSession.getInstance().isActive() ?
             false :
             !isEmbedded() && !requiresDownload() );
  }

  public final boolean isFeatured() {
    return featured;
  }

  /**
   * Delegates to the install location, so embedded or streamed games count as having files only if
   * their location reports being on disk.
   */
  public final boolean hasFiles() {
    return installRecord.getLocation().isOnDisk();
  }

  /**
   * Embedded, streamed and not-yet-installed games pass without checks. An installed game is valid
   * only when its manifest lists at least one file and every entry has a non-empty path that
   * exists under the install path, joined by plain concatenation the same way download builds file
   * paths. An invalid game is uninstalled through the library only when it lives on internal
   * storage or on mounted external storage, so a game on unmounted external storage is reported
   * invalid but left in place.
   */
  public final boolean validateInstall(final GameLibrary lib) {
    // don't need to validate embedded games or streamed games
    if(!isLaunchable() || isEmbedded() || isStreamed()) {
      return true;
    }

    // verify all files present - manifest files array must not be empty
    boolean valid = ( files != null && files.length() != 0 );
    if (files != null) {
      for (int i=0; i < files.length(); i++) {
        JSONObject file = files.optJSONObject(i);
        if (file == null) {
          valid = false;
          break;
        } else {
          String relativePath = file.optString("path", null);
          if (Strings.isEmpty(relativePath)) {
            valid = false;
            break;
          }
          if (!FileUtils.exists(installRecord.getPath()+relativePath)){
            valid = false;
            break;
          }
        }
      }
    }

    if(valid) {
      return true;
    }

    if(installRecord.getLocation() == InstallLocation.INTERNAL_FILE_SYSTEM ||
       (installRecord.getLocation() == InstallLocation.EXTERNAL_FILE_SYSTEM && FileUtils.isExternalStorageMounted())) {
      Logger.warn("Uninstalling invalid game: "+getTitle());
      lib.uninstall(this);
    }

    return false;
  }

  /**
   * Does nothing when there are no files on disk; otherwise it deletes through the current record
   * before replacing it with a NONE record, so the path being deleted is still known.
   */
  public final void uninstall() {
    if (hasFiles()) {
      installRecord.delete();
      setInstallRecord(new InstallationRecord(this, InstallLocation.NONE));
    }
  }

  /**
   * Example: an installed game at version 4 whose manifest reports latestVersion 5 has an update;
   * embedded games never do.
   */
  public final boolean hasUpdate() {
    return (isLaunchable() && !isEmbedded() && latestVersion > installRecord.getVersion());
  }

  /**
   * Removes the actions that do not apply. Example: a streamed game with no files and no high
   * scores, while the session is inactive, loses uninstall and reinstall (no files), update (not
   * launchable, so no update), install (no download needed) and high scores; play stays because
   * streamed games skip the busy and launch checks, leaving play, information, rate and comment.
   */
  public final int[] getActionIds() {
    // Cloning keeps the shared static set intact between calls and across games.
    final LinkedHashSet actionIds = (LinkedHashSet)actionLabels.clone();

    if(!hasFiles()) {
      actionIds.remove(R.string.action_uninstall);
      actionIds.remove(R.string.action_reinstall);
    }

    if(!isStreamed() && (isBusy() || hasUpdate() || !isLaunchable())) {
      actionIds.remove(R.string.action_play);
    }

    if(!hasUpdate()) {
      actionIds.remove(R.string.action_update);
    }

    if(!requiresDownload() || isLaunchable()) {
      actionIds.remove(R.string.action_install);
    }

    if(!hasHighScores) {
      actionIds.remove(R.string.action_high_scores);
    }

    // The array follows the set's iteration order, which is the insertion order of actionLabels.
    final int[] actionResources = new int[actionIds.size()];
    final Iterator idIt = actionIds.iterator();

    for(int i=0; i < actionResources.length; i++) {
      actionResources[i] = ((Integer)idIt.next()).intValue();
    }

    return actionResources;
  }

  @Override
  public final String toString() {
    return this.title;
  }

  public final long getId() {
    return gameId;
  }

  public final String getAuthor() {
    return author;
  }

  public final String getPermalink() {
    return permalink;
  }

  public final long getLatestVersion() {
    return latestVersion;
  }

  public final Long getPublishedDate() {
    return publishedAt * 1000;
  }

  public final boolean isNew() {
    return isRecent;
  }

  public final String getInstallPath() {
    return installRecord.getPath();
  }

  public final String getTitle() {
    return title;
  }

  public final String getCategory() {
    return category;
  }

  public final String getDescription() {
    return description;
  }

  public final String getInstructions() {
    return instructions;
  }

  public final String getNews() {
    return news;
  }

  /**
   * Games under judgement report 0 whatever average rating is stored.
   */
  public final double getRating() {
    return (isUnderJudgement() ? 0 : rating);
  }

  /**
   * A stored local rating of 0 is treated as no rating at all.
   */
  public final boolean hasLocalRating() {
    return (userData != null && userData.getRating() != 0);
  }

  public final double getLocalRating() {
    return (hasLocalRating() ? userData.getRating() : 0);
  }

  public final double getDisplayRating() {
    return (hasLocalRating() ? getLocalRating() : getRating());
  }

  /**
   * Ordering rule: a local rating wins over everything else; without one, a game under judgement
   * sorts by the fixed value, and any other game sorts by its average.
   */
  public final double getSortRating() {
    // games under judgement without a local rating get a fixed sort value just above 2
    return ((!hasLocalRating() && isUnderJudgement()) ? 2.00001 : getDisplayRating());
  }

  public final boolean isUnderJudgement() {
    return this.underJudgement;
  }

  /**
   * Same priority as getDisplayRating, formatted to two decimals, so 3.456 becomes "3.46" (the
   * separator follows the default locale); a game under judgement without a local rating shows the
   * label text instead of a number.
   */
  public final String getRatingLabel() {
    if (hasLocalRating()) {
      return String.format("%1.2f", getLocalRating());
    } else {
      if(underJudgement) {
        return Strings.getString(R.string.under_judgement_label);
      } else {
        return String.format("%1.2f", getRating());
      }
    }
  }

  /**
   * Lower-cases the searchable text in one pass; spaces are added only after author, title and
   * category, and the extra capacity covers those separators. author, title and category must be
   * non-null, because their lengths are read.
   */
  private String buildSearchText() {
    final StringBuilder fullText = new StringBuilder(this.author.length() +
                                                     this.title.length() +
                                                     this.category.length() +
                                                     this.instructions.length() +
                                                     this.news.length() +
                                                     this.description.length() + 6);

    fullText.append(this.author).append(" ");
    fullText.append(this.title).append(" ");
    fullText.append(this.category).append(" ");
    fullText.append(this.description);
    fullText.append(this.instructions);
    fullText.append(this.news);

    return fullText.toString().toLowerCase();
  }

  public final int getPosition() {
    return position;
  }

  /**
   * True for any featured game and for any game whose position is 200 or less.
   */
  public final boolean isTopTier() {
    return position <= 200 || featured;
  }

  /**
   * A game becomes a favourite after two recorded plays; userData must be set before this is
   * called.
   */
  public final boolean isFavorite() {
    return getUserData().getGameplays() >= 2;
  }
  
  public final boolean hasStatistics() {
    return !statistics.isEmpty();
  }
  
  public final boolean getHasHighScores() {
    return hasHighScores;
  }
  
  /**
   * Returns a new list each time, so callers may change it freely; its order is HashMap iteration
   * order, which is unspecified.
   */
  public final List getStatistics() {
    final LinkedList stats = new LinkedList();
    stats.addAll(statistics.values());
    return stats;
  }
  
  public final boolean hasBadges() {
    return !badges.isEmpty();
  }
  
  /**
   * Unlike getStatistics, this copy is sorted with BadgeDifficultyComparator before it is
   * returned.
   */
  public final List getBadges() {
    final LinkedList badgeList = new LinkedList();
    badgeList.addAll(badges.values());
    Collections.sort(badgeList, new BadgeDifficultyComparator());
    return badgeList;
  }

  public final Collection getBadgeIds() {
    final LinkedList badgeIds = new LinkedList();
    for(final Iterator i = badges.values().iterator(); i.hasNext();) {
      final Badge badge = (Badge)i.next();
      badgeIds.add(Long.valueOf(badge.getId()));
    }
    return badgeIds;
  }

  public final Collection getStatisticIds() {
    final LinkedList statIds = new LinkedList();
    for(final Iterator i = statistics.values().iterator(); i.hasNext();) {
      final Statistic stat = (Statistic)i.next();
      statIds.add(Long.valueOf(stat.getId()));
    }
    return statIds;
  }

  /**
   * Keeps only the statistics flagged for display in the table, in the same unspecified map order.
   */
  public final List getStatisticsDisplayed() {
    final LinkedList statList = new LinkedList();
    for (final Iterator i = statistics.values().iterator(); i.hasNext(); ) {
      Statistic stat = (Statistic)i.next();
      if(stat.isDisplayInTable()) {
        statList.add(stat);
      }
    }
    return statList;
  }

  /**
   * Looks up by name, the map key; findStatisticById below has to scan every value because ids are
   * not keys.
   */
  public final Statistic getStatistic(final String stat) {
     return (Statistic)statistics.get(stat);
  }

  public final Statistic findStatisticById(final long statId) {
    for(final Iterator i = statistics.values().iterator(); i.hasNext();) {
      final Statistic stat = (Statistic)i.next();
      if(stat.getId() == statId) {
        return stat;
      }
    }
    return null;
  }

  public final boolean hasRequirements() {
    return Strings.isNotEmpty(requirements);
  }

  /**
   * Lower scores rank higher. Empty text scores 100, an exact title match 1, and an exact author
   * match 2; after that, n words found in the title score 10-n, in the author 20-n, and anywhere
   * in the search text 30-n, and no match scores 100. Example: "space war" against the title
   * "Space Wars" finds both words and scores 8.
   */
  public final int matchScore(final String searchText) {
    if(searchText == null || searchText.length() == 0) {
      return 100;
    }

    if(searchText.equalsIgnoreCase(this.title)) {
      return 1;
    }

    if (searchText.equalsIgnoreCase(this.author)) {
      return 2;
    }

    int score = 0;

    // Splitting on single spaces turns doubled spaces into empty words, and indexOf finds an empty
    // word at 0, so each one counts as a match.
    final String[] words = searchText.toLowerCase().split(" ");

    score = 0;
    final String lctitle = this.title.toLowerCase();
    for (int i=0; i < words.length; i++) {
      if(lctitle.indexOf(words[i]) >= 0) {
        score++;
      }
    }

    if(score > 0) {
      return 10 - score;
    }

    score = 0;
    final String lcauthor = this.author.toLowerCase();
    for (int i=0; i < words.length; i++) {
      if (lcauthor.indexOf(words[i]) >= 0) {
        score++;
      }
    }

    if(score > 0) {
      return 20 - score;
    }

    score = 0;
    final String ftext = this.buildSearchText();
    for (int i=0; i < words.length; i++) {
      if (ftext.indexOf(words[i]) >= 0) {
        score++;
      }
    }

    if(score > 0) {
      return 30 - score;
    }

    return 100;
  }

  /**
   * Succeeds when any single word appears anywhere in the search text; all words are not required.
   */
  public final boolean matchesSearch(final String searchText) {
    if(searchText == null || searchText.length() == 0) {
      return true;
    }

    final String ftext = this.buildSearchText();
    if(ftext == null || ftext.length() == 0) {
      return false;
    }

    final String[] words = searchText.toLowerCase().split(" ");
    for(int i=0; i < words.length; i++) {
      if(ftext.indexOf(words[i]) >= 0) {
        return true;
      }
    }

    return false;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    } else if (obj instanceof Game) {
      final Game g = (Game)obj;
      return gameId == g.gameId;
    }

    return false;
  }

  @Override
  public final int hashCode() {
    // Equal ids give equal hashes, which keeps hashCode consistent with equals; ids that differ by
    // a multiple of 1000000 share a bucket.
    return (int)(gameId % 1000000);
  }  

  /**
   * Runs on the calling thread and returns FAILURE at once for embedded or streamed games. A
   * failed manifest refresh is only logged, and the current manifest is used. Files go to a
   * temporary directory that is cleared first; files must be non-null. Success needs every file
   * downloaded and the sum of their manifest sizes equal to totalSize: sizes 100, 200 and 300 with
   * total_size 600 install, but total_size 650 gives ERROR_DATA and the temporary directory is
   * deleted.
   */
  public final ResultCode download() {
    if (isEmbedded() || isStreamed()) {
      setBusy(false);
      return ResultCode.FAILURE;
    }
    setBusy(true);

    ResultCode result = ResultCode.SUCCESS;

    if (!refreshManifest()) {
      Logger.warn("Game manifest update failed!");
    }

    final InstallLocation iLoc = FileUtils.getInstallLocation();
    String gamebase = iLoc.getPath(gameId, true);
    FileUtils.deleteRecursively(gamebase);
    FileUtils.createDirectory(gamebase);

    final String kv = "?talmelio_game_version="+String.valueOf(latestVersion);
    bytesDownloaded.set(0);

    int filesDownloaded = 0;
    for (int i = 0; i < files.length(); i++) {
      Logger.debug("Downloading file "+(i+1)+" of "+files.length());
      final JSONObject file = files.optJSONObject(i);
      // -1 marks a missing size, and such an entry rejects the whole download as ERROR_DATA.
      final int size = file.optInt("size", -1);
      final String relativePath = file.optString("path", null);
      final String downloadUrl = (baseUrl == null || relativePath == null)
                                 ? null : baseUrl.concat("/").concat(relativePath);

      if (downloadUrl == null || relativePath == null ||
          size == -1 || downloadUrl.length() == 0 || relativePath.length() == 0) {
        Logger.error("Invalid file in manifest: " + files.toString());
        result = ResultCode.ERROR_DATA;
        break;
      }

      // constructs a progress listener per file
      final DownloadProgressListener progress = new DownloadProgressListener(this);
      final String filename = gamebase + relativePath;

      // A manifest path that resolves outside the temporary directory stops the download with
      // ERROR_DATA before any of that entry's data is written.
      if (!isWithinDirectory(gamebase, filename)) {
        Logger.error("Invalid file in manifest: " + files.toString());
        result = ResultCode.ERROR_DATA;
        break;
      }

      FileUtils.createDirectory(filename);
      Logger.info("Downloading file to: "+filename);
      final ResultCode fileStatus =
        FileUtils.downloadFile(downloadUrl + kv, filename, progress);

      if (fileStatus.isFailure()) {
        result = fileStatus;
        break;
      } else {
        bytesDownloaded.getAndAdd(size);
        filesDownloaded++;
      }
    }

    if (filesDownloaded == files.length() &&
        bytesDownloaded.get() == totalSize) {
      // rename the temp folder
      final String destBase = iLoc.getPath(gameId);
      // The old install is deleted before the rename, so a failed download never touches it; only
      // a complete one replaces it.
      FileUtils.deleteRecursively(destBase);
      FileUtils.renameFile(gamebase, destBase);
      setInstallRecord(new InstallationRecord(this, iLoc));

      Logger.info("Download of "+this.title+" complete!");
    } else {
      FileUtils.deleteRecursively(gamebase);
      // every file came but the sizes don't add up to the total: nothing was installed
      if (result.isSuccess()) {
        result = ResultCode.ERROR_DATA;
      }
      Logger.warn("Download of "+this.title+" failed! " +
                  "filesDownloaded="+filesDownloaded+"/"+files.length()+", "+
                  "bytesDownloaded="+bytesDownloaded.get()+", " +
                  "totalSize="+totalSize
                  );
    }

    // The callback runs while downloadLock is held, then it is cleared and busy reset, so a
    // listener set through setCallback fires at most once, and a setCallback from another thread
    // cannot slip in between.
    synchronized (downloadLock) {
      // make callbacks
      if (downloadCallback != null) {
        downloadCallback.onResult(result);
      }
      setCallback(null);
      setBusy(false);
    }

    return result;
  }

  public final void setCallback(final ResultListener listener) {
    synchronized (downloadLock) {
      downloadCallback = listener;
    }
  }

  /**
   * Canonical paths resolve ".." and symlinks before comparing. Example: base "/d/42" and path
   * "/d/42/../43/x" resolve to "/d/43/x", which is rejected; requiring base plus a separator also
   * rejects the base itself and siblings such as "/d/42x". An IOException counts as outside.
   */
  private static boolean isWithinDirectory(final String base, final String path) {
    try {
      final String basePath = new File(base).getCanonicalPath();
      final String targetPath = new File(path).getCanonicalPath();
      return targetPath.startsWith(basePath + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  public final String getIconUrl() {
    return iconUrl;
  }

  public final String getFeaturedImageUrl() {
    return featuredImageUrl;
  }

  public final GameIconImage getIconImage() {
    return iconImage;
  }

  public final FeaturedImage getFeaturedImage() {
    return featuredImage;
  }

  /**
   * validateInstall may uninstall an invalid game on the way. Games at least as wide as they are
   * tall, including square ones, open the landscape activity and the rest the portrait one, with
   * only the game id passed as an extra. An invalid game shows an alert instead, and the result
   * tells the caller whether an activity was started.
   */
  public final boolean launch(final Context currentContext) {
    boolean playable = validateInstall(((ArcadeApplication)currentContext.getApplicationContext()).getLocalGameManager());

    if (playable) {
      Class gameClass = (width >= height ? DisplayGameLandscape.class : DisplayGamePortrait.class);

      final Intent playIntent = new Intent(currentContext, gameClass);
      playIntent.putExtra(ArcadeApplication.gameIdExtra, gameId);

      currentContext.startActivity(playIntent);

    } else {
      AlertDialog alert = new AlertDialog.Builder(currentContext).setTitle(R.string.invalid_game_title)
              .setMessage(R.string.invalid_game_message)
              .setPositiveButton(R.string.ok_button, null)
              .create();
      alert.show();
    }

    return playable;
  }
}
