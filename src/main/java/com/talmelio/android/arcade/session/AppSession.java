/*
 * Holds one shared set of settings in which only the server host varies: init reads it from the
 * TALMELIO_HOST manifest meta-data each time it runs, and every other getter returns a constant.
 * Until init succeeds, getHost returns null. getInstance and getConfig return the same single
 * instance, which is created when the class loads. The host field is volatile, so a host set by
 * init on one thread is seen by readers on other threads.
 */
package com.talmelio.android.arcade.session;

import android.content.Context;
import android.content.pm.PackageManager;

import com.talmelio.android.util.Logger;

/**
 * The application's settings. The host comes from the
 * manifest meta-data TALMELIO_HOST; every other setting is fixed here.
 */
public final class AppSession {
  private static final AppSession instance = new AppSession();

  /** Server host and port, for example "localhost:8777". */
  private volatile String host;

  /** Reads the host again on each call, so a changed meta-data value takes effect. */
  public static void init(Context context) {
    try {
      instance.host = context.getPackageManager().getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA).metaData.getString("TALMELIO_HOST");
    } catch (PackageManager.NameNotFoundException e) {
      // A missing package only logs and leaves the host as it was, which is null if no earlier
      // init succeeded.
      Logger.errorWithThrowable("Package not found", e);
    }
  }

  public static AppSession getInstance() {
    return instance;
  }

  public static AppSession getConfig() {
    return instance;
  }

  public final String getHost() {
    return host;
  }

  /** Whether ApiClient uses the SSL socket factory. */
  public final boolean isSslEnabled() {
    return false;
  }

  /** Whether secure posts go to https:// rather than http://. */
  public final boolean isHttpsEnabled() {
    return false;
  }

  /**
   * Whether the fast-scroll thumb is turned off in game lists. On, as the platform's list has no
   * mFastScroller for the list overlay to follow; the overlay then follows touch scrolling.
   */
  public final boolean isFastScrollDisabled() {
    return true;
  }

  /** Launches before the user is asked to rate the app. */
  public final int getRateNagThreshold() {
    return 5;
  }

  /** Whether an SSL error in the game web view closes the activity. */
  public final boolean isRestricted() {
    return false;
  }

  /** Free megabytes needed before a game download starts. */
  public final long getRequiredSpace() {
    return 10;
  }

  /** Whether the start screen checks for Flash Player 10 or later. */
  public final boolean isFlashRequired() {
    return true;
  }

  /** When true every non-embedded game must be downloaded and none is streamed. */
  public final boolean isActive() {
    return false;
  }
}
