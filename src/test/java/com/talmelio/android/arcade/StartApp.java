/*
 * Walks the app's screens from launch, run either as a JUnit test or as a program whose main hands
 * the class to JUnitCore and turns the result into an exit code. start prepares the device with a
 * fixed id and an installed player package, then follows the chain of started activities. For each
 * one it builds the activity, fires its loader video's surface callbacks, and waits until the
 * activity starts the next one. It then passes the activity to show, which prints the visible text
 * through printText and writes a PNG of the window.
 */
package com.talmelio.android.arcade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric the way a user opens it: the manifest's launcher activity on a
 * device with the Flash player installed, then each activity it starts, printing each screen's
 * visible text and saving a picture of it under target/screens. The app talks to the host set in
 * the manifest (the stand-in service, see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
  /**
   * Prints each failure's stack trace, then exits with 0 on success or 1 on any failure, so a
   * calling script can check the status.
   */
  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(StartApp.class);
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    ArcadeApplication app = ArcadeTestSupport.app();
    // A fixed ANDROID_ID gives any code that reads the device id the same value on every run.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
    PackageInfo flash = new PackageInfo();
    flash.packageName = "com.adobe.flashplayer";
    flash.versionName = "10.1.92";
    // Registers the player package with the shadow package manager, so lookups of that package
    // name find it installed.
    shadowOf(app.getPackageManager()).installPackage(flash);

    // Starts from the launcher intent. Each round replaces it with the intent the current activity
    // started, and the loop ends when none was started or after ten screens, so a cycle of
    // activities cannot run forever.
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    for (int screen = 1; intent != null && screen <= 10; screen++) {
      // The activity class is loaded by name from the intent's component; a class that is not an
      // Activity makes asSubclass throw ClassCastException.
      Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(type, intent).setup().get();
      View loaderVideo = activity.findViewById(R.id.loader_video);
      // A Robolectric SurfaceView never creates a surface on its own, so the registered callbacks
      // are called by hand; code that waits for surfaceCreated then runs.
      if (loaderVideo instanceof SurfaceView) {
        SurfaceView video = (SurfaceView) loaderVideo;
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
          callback.surfaceCreated(video.getHolder());
        }
      }
      // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
      // still take it after the screen is shown.
      ArcadeTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
      show(activity, screen);
      intent = shadowOf(activity).getNextStartedActivity();
    }
  }

  private static void show(Activity activity, int screen) throws Exception {
    String name = activity.getClass().getSimpleName();
    System.out.println("=== Screen " + screen + ": " + name + " ===");
    printText(activity.getWindow().getDecorView());
    View root = activity.getWindow().getDecorView();
    // Width and height are clamped to at least 1, because createBitmap throws on a zero size, as
    // for a view that was never laid out.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // Files are named by screen number and class, for example 3-RateGames.png, and mkdirs creates
    // target/screens on first use.
    File file = new File("target/screens/" + screen + "-" + name + ".png");
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("(picture: " + file + ")");
  }

  private static void printText(View view) {
    // isShown is false when the view or any ancestor is not visible, so a hidden group skips its
    // whole subtree; empty TextViews print nothing.
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printText(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
