/*
 * Sets up process-wide helpers at process start and keeps one static instance, so activities reach
 * preferences, the game library and the session through static calls. Startup runs in stages.
 * onCreate prepares only local helpers. initialize opens the server client, the GameLibrary and
 * the SessionManager under initLock. loadGamesInBackground then arms a daemon Timer for later game
 * list checks. checkInitialized counts a launch as ready only when that timer exists and the
 * library is loaded; otherwise it sends the activity through Kongdroid with its original intent.
 */
package com.talmelio.android.arcade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieSyncManager;

import com.talmelio.android.arcade.build.BuildVariant;
import com.talmelio.android.arcade.common.FontCache;
import com.talmelio.android.arcade.database.Database;
import com.talmelio.android.arcade.image.RemoteImageLoader;
import com.talmelio.android.arcade.library.GameLibrary;
import com.talmelio.android.arcade.library.ProgressListener;
import com.talmelio.android.arcade.session.AppSession;
import com.talmelio.android.arcade.session.SessionManager;
import com.talmelio.android.net.ApiClient;
import com.talmelio.android.util.DeviceInfo;
import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Strings;

import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The arcade application: owns the game library, the user session, the image loader and the
 * fonts, and keeps the game list up to date with the server.
 */
public class ArcadeApplication extends Application {
  /**
   * Intent extra keys shared by the activities; originalIntentExtra carries the intercepted Intent
   * that checkInitialized hands to Kongdroid.
   */
  public static final String gameIdExtra = "com.talmelio.android.arcade.gameId";
  public static final String autoInstallExtra = "com.talmelio.android.arcade.autoInstall";
  public static final String badgeIdExtra = "com.talmelio.android.arcade.badgeId";
  public static final String originalIntentExtra = "com.talmelio.android.arcade.originalIntent";

  /** How often the server is asked for a newer game list */
  private static final long MANIFEST_UPDATE_PERIOD = 30 * 60 * 1000L;

  /**
   * Set in onCreate, and every static method reads it, so they work only after the Application
   * exists, which Android creates before any activity.
   */
  private static ArcadeApplication instance;

  /** Receives the progress of game list updates; the loader screen sets it while shown */
  volatile ProgressListener eventListener;
  /** Set while a game list update runs */
  final AtomicBoolean updating = new AtomicBoolean(false);
  /**
   * Guards the one-time creation in initialize and the timer creation in loadGamesInBackground.
   */
  final Object initLock = new Object();
  /**
   * Null until initialize runs, and isReady tests exactly that; volatile so threads outside
   * initLock see the published library.
   */
  volatile GameLibrary localGameManager;
  volatile BuildVariant buildVariant;

  private SessionManager sessionManager;
  private RemoteImageLoader imageLoader;
  private FontCache fontCache;
  private Timer manifestTimer;

  /**
   * Runs before any activity. Only local helpers are set up here; the network client, library and
   * session wait for initialize.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    Strings.init(this);
    FileUtils.init(this);
    DeviceInfo.init(this);
    Database.init(this);
    buildVariant = BuildVariant.createForContext(this);
    imageLoader = new RemoteImageLoader();
    fontCache = new FontCache(this);
  }

  /**
   * Sends an activity started before a launch passed the loader's checks to the loader, which
   * resumes it afterwards. Only such a launch starts the background updates.
   *
   * @return true if the activity may set itself up
   */
  public static boolean checkInitialized(Activity activity) {
    // Both conditions must hold: the timer exists only after loadGamesInBackground, and the
    // library must report that it has finished loading.
    if (instance.manifestTimer != null && instance.localGameManager.isLoaded()) {
      return true;
    }
    // The original Intent rides along so the loader can restart it; finish removes this activity,
    // so Back does not return to a screen that was never built.
    Intent intent = new Intent(activity, Kongdroid.class);
    intent.putExtra(originalIntentExtra, activity.getIntent());
    activity.startActivity(intent);
    activity.finish();
    return false;
  }

  public static void startSession(Activity activity) {
    // Browse and DisplayGame call this in onStart and stopSession in onStop, so cookies sync only
    // while one of them is visible.
    CookieSyncManager.createInstance(activity).startSync();
  }

  public static void stopSession(Activity activity) {
    CookieSyncManager.createInstance(activity).stopSync();
  }

  public static SharedPreferences getPreferences() {
    return instance.getSharedPreferences("arcade", Context.MODE_PRIVATE);
  }

  /** The version code of the previous launch, 0 on the first one */
  public static int getPreviousVersion() {
    return getPreferences().getInt("previous_version", 0);
  }

  /**
   * Records the current versionCode, so the next launch's getPreviousVersion returns it; commit
   * writes synchronously. If the package info is missing, it only logs and the old value stays.
   */
  final void storePreviousVersion() {
    try {
      getPreferences().edit().putInt("previous_version",
          getPackageManager().getPackageInfo(getPackageName(), 0).versionCode).commit();
    } catch (PackageManager.NameNotFoundException e) {
      Logger.warnWithThrowable("Package info not found", e);
    }
  }

  /**
   * Connects to the server and opens the game library and the user session. On the first run
   * the game list is fetched right away, while the loader shows its progress.
   */
  final void initialize() {
    // Because the null check sits inside the lock, the helpers and the library are built once even
    // if two threads call at the same time; later calls return at once.
    synchronized (initLock) {
      if (localGameManager != null) {
        return;
      }
      AppSession.init(this);
      ApiClient.init(this);
      localGameManager = new GameLibrary(this, new ArcadeProgressListener(this));
      sessionManager = new SessionManager(this, localGameManager);
    }
    // Runs outside the lock on the caller's thread, so on a first launch (manifest version 0) the
    // caller waits until the task's run returns.
    if (localGameManager.getManifestVersion() == 0) {
      new ManifestUpdateTask(this).run();
    }
  }

  final boolean isReady() {
    return localGameManager != null;
  }

  /** Checks the server for newer game lists from now on */
  final void loadGamesInBackground() {
    // Held under initLock so repeated calls schedule only one timer; the daemon thread does not
    // keep the process alive.
    synchronized (initLock) {
      if (manifestTimer == null) {
        manifestTimer = new Timer("ManifestUpdate", true);
        // The first check comes one period after scheduling, then one every period: 30 * 60 * 1000
        // = 1,800,000 ms, thirty minutes.
        manifestTimer.schedule(new ManifestUpdateTask(this), MANIFEST_UPDATE_PERIOD, MANIFEST_UPDATE_PERIOD);
      }
    }
  }

  public final GameLibrary getLocalGameManager() {
    return localGameManager;
  }

  public final SessionManager getSessionManager() {
    return sessionManager;
  }

  public final RemoteImageLoader getImageLoader() {
    return imageLoader;
  }

  public final void setEventListener(ProgressListener listener) {
    eventListener = listener;
  }

  /**
   * Needs initialize to have run, because localGameManager is null before that.
   */
  public final int getManifestVersion() {
    return localGameManager.getManifestVersion();
  }

  /**
   * Returns an empty string if the package cannot be looked up, and getUserAgentSuffix then ends
   * in a bare slash.
   */
  public final String getVersionName() {
    try {
      return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }

  /**
   * For this package at version 1.2 this yields " com.talmelio.android.arcade/1.2", with a leading
   * space before the package name.
   */
  public final String getUserAgentSuffix() {
    return " " + getPackageName() + "/" + getVersionName();
  }

  public final Typeface getTypeface(String fontFileName) {
    return fontCache.getTypeface(fontFileName);
  }

  public final boolean isNetworkConnected() {
    // getActiveNetworkInfo is null when no network is active, so null counts as disconnected.
    NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /*
   * Analytics: no analytics service is bundled, so events are written to the log.
   */

  public final void trackPageView(String page) {
    Logger.info("Page view: " + page);
  }

  public final void trackEvent(String category, String action, Object... labelAndDetails) {
    // Arrays.toString prints the varargs as [a, b]; with no labels it prints [].
    Logger.info("Event: " + category + "/" + action + " " + Arrays.toString(labelAndDetails));
  }

  public final void dispatchAnalytics() {
    Logger.info("Analytics dispatched");
  }
}
