/*
 * Shared Robolectric setup for the activity tests. startServer runs an ArcadeStubServer and points
 * the app's environment at it, load then initializes the application against that environment, and
 * signIn, installRows and waitFor serve individual test steps. startServer must come before load
 * and signIn, because the host meta-data, device id and Flash package it installs are read later.
 */
package com.talmelio.android.arcade;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieSyncManager;

import com.talmelio.android.arcade.database.Database;
import com.talmelio.android.net.ApiClient;
import com.talmelio.android.net.ServerResponse;
import com.talmelio.android.util.DeviceInfo;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.ArcadeStubServer;

/** Starts the stand-in service and points the app at it, as a device with the Flash player would be. */
public final class ArcadeTestSupport {
  private ArcadeTestSupport() {
  }

  /** Starts the stand-in service on a free loopback port and points the app's host setting at it. */
  public static ArcadeStubServer startServer() throws Exception {
    // Port 0 lets the server pick a free port, which getPort reads back for the host value;
    // responses come from the files under stubs/server/data.
    ArcadeStubServer server = new ArcadeStubServer(0, new File("stubs/server/data"));
    server.start();
    ArcadeApplication app = app();
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData.putString("TALMELIO_HOST", "localhost:" + server.getPort());
    // A non-empty ANDROID_ID makes DeviceInfo.getDeviceId return "test-device" and hasNoDeviceId
    // return false; signIn sends that id.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
    PackageInfo flash = new PackageInfo();
    flash.packageName = "com.adobe.flashplayer";
    // Version 10.1.92 satisfies the Flash Player 10 or later check that isFlashRequired turns on.
    flash.versionName = "10.1.92";
    shadowOf(app.getPackageManager()).installPackage(flash);
    return server;
  }

  /** Initializes the app and loads its game library, as the loader does. */
  public static ArcadeApplication load() {
    ArcadeApplication app = app();
    // The platform requires the CookieSyncManager singleton to exist before getInstance may be
    // called.
    CookieSyncManager.createInstance(app);
    app.initialize();
    app.getLocalGameManager().load();
    app.loadGamesInBackground();
    return app;
  }

  /** Signs in as LoginTask does: posts to /session.json (setting the cookie) and saves the user data. */
  public static void signIn(String username) {
    Map<String, String> form = new HashMap<>();
    form.put("username", username);
    form.put("password", "secret");
    form.put("mobile_device_id", DeviceInfo.getDeviceId());
    ServerResponse response = ApiClient.getInstance().postSecure("/session.json", form);
    app().getSessionManager().saveUserData(response.getJson().optJSONObject("user_data").toString());
  }

  /** How many installation records the database holds for the game. */
  public static int installRows(long gameId) {
    Cursor c = Database.getDatabase().query("installation_records", null, "game_id=?",
        new String[] {String.valueOf(gameId)}, null, null, null);
    int n = c.getCount();
    c.close();
    return n;
  }

  public static ArcadeApplication app() {
    return (ArcadeApplication) RuntimeEnvironment.getApplication();
  }

  /** Runs the main looper, its clock moving with real time, until the condition holds, for at most ten seconds. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // At most 200 rounds of 50 ms each, about ten seconds; the condition is checked before each
    // round, and a timeout is not reported, so callers assert afterwards.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
    }
    // This last idle also runs work posted after the condition became true; with a condition that
    // is already true it only drains the looper, which DisplayGameTest.js relies on.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
