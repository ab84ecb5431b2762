/*
 * Shows the startup loader screen, with a preloader video or a fallback image, while the
 * application finishes loading, then sends the user to the next screen. onCreate either starts
 * ArcadeLoadTask and ties the video to the surface's lifecycle, or calls startLaunch at once when
 * the application and its local game manager are already loaded. Otherwise the launch waits in
 * checkReady until loaderFinished and preLaunchTasksFinished are both true, and loadComplete makes
 * it happen at most once. startLaunch checks build expiry, Flash support and storage in turn,
 * showing a blocking dialog for a failure, before launchNextScreen finishes this activity and
 * starts the screen the incoming intent calls for.
 */
package com.talmelio.android.arcade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelio.android.arcade.session.AppSession;
import com.talmelio.android.arcade.build.BuildTag;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.library.ProgressListener;
import com.talmelio.android.arcade.widgets.StorageDialog;
import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.FlashPlayerSupport;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Strings;
import com.talmelio.android.util.DeviceInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class Kongdroid extends Activity {
  private ArcadeApplication arcadeApp;

  /**
   * Activities are constructed on the main thread, so the delayed runnables posted through this
   * handler run there.
   */
  final Handler handler = new Handler();

  // Dialog ID's
  static final int NO_STORAGE_DIALOG = 2;
  /**
   * Ids passed to showDialog; onCreateDialog builds each dialog only once, and onPrepareDialog
   * runs before every show.
   */
  static final int NO_FLASH_DIALOG = 3;

  MediaPlayer preloaderPlayer;
  ProgressBar progressBar;
  TextView loaderText;

  /**
   * Nothing in this class sets these two flags true; they start false in onCreate, and checkReady
   * launches only once both are true. They are volatile so that writes made on another thread are
   * seen by checkReady.
   */
  volatile boolean loaderFinished;
  volatile boolean preLaunchTasksFinished;
  /**
   * Set as the first step of startLaunch, so later checkReady calls, such as the one in every
   * onStart, return without launching again.
   */
  private volatile boolean loadComplete;

  boolean fallbackShown = false;

  private TextView versionLabel;


  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    Logger.logNativeMemory("Loading");

    setContentView(R.layout.loader);
    this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    this.loaderText = (TextView) findViewById(R.id.loader_text);
    this.versionLabel = (TextView) this.findViewById(R.id.version_label);

    CookieSyncManager.createInstance(this);

    this.loaderFinished = false;
    this.preLaunchTasksFinished = false;
    this.loadComplete = false;

    arcadeApp = (ArcadeApplication) getApplication();
    arcadeApp.trackPageView("/");

    // A previous version of 0 counts as a first run and is tracked as its own page view.
    if (ArcadeApplication.getPreviousVersion() == 0) {
      arcadeApp.trackPageView("/first_run");
    }

    BuildTag buildTag = arcadeApp.buildVariant.getBuildTag();
    // The tag's string form goes in brackets after the version text, and STOCK builds get an empty
    // suffix instead.
    String buildTagSuffix = " [" + buildTag + "]";
    if (buildTag == BuildTag.STOCK) {
      buildTagSuffix = "";
    }

    String versionText = Strings.format(this, R.string.app_version, arcadeApp.getVersionName(), buildTagSuffix);
    this.versionLabel.setText(versionText);


    // While loading is still pending, the preloader plays as ArcadeLoadTask runs; otherwise the
    // launch checks run straight from onCreate.
    if (!arcadeApp.isReady() || !arcadeApp.getLocalGameManager().isLoaded()) {
      SurfaceView preloaderVideo = (SurfaceView) findViewById(R.id.loader_video);
      // MediaPlayer output needs the push-buffer surface type on older platform versions; later
      // versions set it automatically.
      preloaderVideo.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      preloaderVideo.getHolder().addCallback(
          new SurfaceHolder.Callback() {

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            // The video can only start once the surface exists; if it cannot be played, the static
            // image is shown instead.
            public void surfaceCreated(SurfaceHolder holder) {
              if ( !playPreloaderVideo(holder) ) {
                showFallbackImage();
              }
            }

            // Losing the surface ends the preloader through dismissLoader.
            public void surfaceDestroyed(SurfaceHolder holder) {
              dismissLoader();
            }
          }
      );

      new ArcadeLoadTask(this).execute();
    } else {
      startLaunch();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // This covers a return to the screen after both load flags were set; it does nothing once
    // loadComplete is true or while either flag is still false.
    ArcadeApplication.startSession(this);
    checkReady();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The listener only receives application events while this activity is in the foreground;
    // onPause removes it again.
    arcadeApp.setEventListener(this.stateListener);
  }

  @Override
  protected void onPause() {
    super.onPause();

    arcadeApp.setEventListener(null);
  }

  @Override
  protected void onStop() {
    super.onStop();
    ArcadeApplication.stopSession(this);

    // Stopping swaps the video for the static image, which also calls dismissLoader and schedules
    // PreloaderRunnable again.
    showFallbackImage();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    dismissLoader();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case NO_STORAGE_DIALOG : {
          dialog = new StorageDialog(this, new DelayedPostListener(this));
          break;
        }
      case NO_FLASH_DIALOG : {
          // Not cancellable, so the Back key cannot dismiss it; the user must either quit or go to
          // the download.
          AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.flash_required_title)
                                                                     .setMessage(R.string.flash_required_message)
                                                                     .setCancelable(false)                                                   
                                                                     .setNegativeButton(R.string.flash_required_cancel_button,
                                                                                        new QuitDialogClickListener(this));
          builder.setPositiveButton(R.string.flash_required_download_button,
              new FlashDownloadClickListener(this));
          dialog = builder.create();
          break;
        }
      default: {
        dialog = super.onCreateDialog(id);
      }
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    switch (id) {
      case NO_STORAGE_DIALOG :
        ((StorageDialog)dialog).refresh();
        break;
      default :
        super.onPrepareDialog(id, dialog);
    }
  }

  /**
   * Hides the video surface and logo, shows the loader image and posts PreloaderRunnable after
   * 2000 ms, shorter than the 5000 ms used when the video plays.
   */
  final void showFallbackImage() {
    this.dismissLoader();

    findViewById(R.id.loader_video).setVisibility(View.GONE);
    findViewById(R.id.talmelio_logo).setVisibility(View.GONE);
    findViewById(R.id.loader_image).setVisibility(View.VISIBLE);
    handler.postDelayed(new PreloaderRunnable(this), 2000);
    fallbackShown = true;
  }

  /**
   * Returns false when the device has no id or the player can't be built, and the surface callback
   * then shows the fallback image. PreloaderRunnable is posted before the player is built, so it
   * is already scheduled however this method ends.
   */
  final boolean playPreloaderVideo(SurfaceHolder holder) {
    if (DeviceInfo.hasNoDeviceId()) {
      return false;
    }

    handler.postDelayed(new PreloaderRunnable(this), 5000);

    try {
      preloaderPlayer = createPreloaderPlayer(holder);
      if (preloaderPlayer == null) {
        return false;
      }

      preloaderPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
          dismissLoader();
        }
      });
      preloaderPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener; the stop work is moved onto the UI thread.
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
          runOnUiThread(new StopVideoRunnable(Kongdroid.this));
          return true;
        }
      });
      preloaderPlayer.start();
      // The logo fade-in is scheduled 250 ms after playback starts.
      handler.postDelayed(new FadeInLogoRunnable(this), 250);
    } catch (IllegalStateException ex) {
      Logger.errorWithThrowable("IOException while playing preloader video", ex);
      dismissLoader();
      return false;
    }
    return true;
  }

  /**
   * Returns a player that is prepared synchronously and bound to the surface, or null if the asset
   * can't be opened or set-up throws one of the three caught exceptions. A player built before
   * such a failure is released before null is returned.
   */
  private MediaPlayer createPreloaderPlayer(SurfaceHolder holder) {
    MediaPlayer mp = null;
    // The descriptor is closed however the player's set-up ends.
    try (AssetFileDescriptor afd = getAssets().openFd("public/loader.mp4")) {
      if (afd == null) {
        return null;
      }
      mp = new MediaPlayer();

      mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      mp.setDisplay(holder);
      mp.prepare();
      
      return mp;
      
    } catch (IOException ex) {
      Logger.errorWithThrowable("create failed:", ex);
    } catch (IllegalArgumentException ex) {
      Logger.errorWithThrowable("create failed:", ex);
    } catch (SecurityException ex) {
      Logger.errorWithThrowable("create failed:", ex);
    }
    if (mp != null) {
      mp.release();
    }
    return null;
  }

  /**
   * Posts StopVideoRunnable to the UI thread, so player and surface callbacks, which may arrive on
   * other threads, can call this directly.
   */
  final void dismissLoader() {
    runOnUiThread(new StopVideoRunnable(this));
  }

  /**
   * Synchronized so that two callers cannot both pass the loadComplete check before startLaunch
   * sets it; it also returns while the activity is finishing.
   */
  final synchronized void checkReady() {
    if (isFinishing() || loadComplete || !loaderFinished || !preLaunchTasksFinished) {
      return;
    }

    startLaunch();
  }

  private void startLaunch() {
    // The load process has finished, so flag this loader to no longer perform any functions
    loadComplete = true;
    
    // An expired build stops here with its dialog up; loadComplete is already true, so no later
    // checkReady call retries.
    if (checkBuildExpired()) {
      Logger.warn("Build expired");
      return;
    }

    if (arcadeApp != null) {
      arcadeApp.loadGamesInBackground();
    }

    double flashVersion = FlashPlayerSupport.getFlashVersion(this);
    Logger.info("Flash required: " + AppSession.getInstance().isFlashRequired());
    // The Flash check applies only when the session requires Flash and the device has an id. For
    // example, a required Flash at version 9.5 shows NO_FLASH_DIALOG, while 10.0 or more moves on
    // to the storage check.
    if (AppSession.getInstance().isFlashRequired() && !DeviceInfo.hasNoDeviceId()
        && flashVersion < 10.0) {
      showDialog(NO_FLASH_DIALOG);
    } else if (!FileUtils.isStorageAvailable()) {
      showDialog(NO_STORAGE_DIALOG);
    } else {
      launchNextScreen();
    }
  }

  /**
   * Reads the TALMELIO_EXPIRES meta-data as month, day and year separated by dashes. It returns
   * false when the package lookup fails, the value is absent or empty, or it doesn't split into
   * exactly three tokens.
   */
  private boolean checkBuildExpired() {
    Logger.debug("checkExpired");

    String expiresValue = null;
    try {
      Context context = getApplicationContext();
      String packageName = context.getPackageName();
      ApplicationInfo ainfo = context.getPackageManager().getApplicationInfo(packageName,
          PackageManager.GET_META_DATA);
      expiresValue = ainfo.metaData.getString("TALMELIO_EXPIRES");
    } catch (NameNotFoundException e) {
      Logger.warnWithThrowable("Exception retrieving expires meta-data", e);
      return false;
    }

    Calendar expires = null;
    if ((expiresValue != null) && (expiresValue.length() > 0)) {
      StringTokenizer st = new StringTokenizer(expiresValue, "-");
      if (st.countTokens() == 3) {
        // Calendar months are zero-based, so a month token of 12 becomes 11; a non-numeric token
        // throws NumberFormatException out of this method.
        int month = Integer.parseInt(st.nextToken()) - 1;
        int day = Integer.parseInt(st.nextToken());
        int year = Integer.parseInt(st.nextToken());
        expires = new GregorianCalendar(year, month, day);
        Logger.warn("This build will expire at " + expires.getTime());
      }
    }

    if (expires == null) {
      return false;
    }

    Calendar now = Calendar.getInstance(Locale.US);
    Logger.warn("Current time: " + now.getTime());

    // The expiry calendar is midnight at the start of the given day, so the build counts as
    // expired from that day on. Before then, a toast shows the date and the launch continues.
    if (now.before(expires)) {
      Toast.makeText(
             this, 
             "Preview Build will expire " + SimpleDateFormat.getDateInstance().format(expires.getTime()),
             5000
      ).show();
  
      return false;
    }

    // The dialog's only button uses ExitDialogClickListener.
    new AlertDialog.Builder(this).setTitle("This Build Has Expired")
                                 .setMessage("Thank you for evaluating the Example Game Hub!")
                                 .setPositiveButton(R.string.ok_button,
                                                    new ExitDialogClickListener(this)).create()
                                                                                      .show();
    return true;
  }

  /**
   * Returns without navigating if the activity is already finishing.
   */
  final void launchNextScreen() {

    if (isFinishing()) {
      return;
    }

    // Make sure the local game manager is prepared
    if (((ArcadeApplication) getApplication()).getLocalGameManager() == null) {
      throw new IllegalStateException(
          "Cannot start manage games activity until LocalGameManager is loaded. isFinishing="
              + isFinishing() + ", loadComplete=" + loadComplete + ", loaderFinished="
              + loaderFinished + ", preLaunchTasksFinished=" + preLaunchTasksFinished);
    }

    // This loader finishes before the next screen starts, so Back from that screen does not return
    // here.
    finish();

    Intent incomingIntent = this.getIntent();

    // A browsable VIEW intent opens the matching game's info screen with auto-install off. A URI
    // that matches no game is handed, through startNextMatchingActivity, to the next activity that
    // can handle the same intent.
    if ((Intent.ACTION_VIEW.equals(incomingIntent.getAction()) || Intent.ACTION_VIEW
                                                                       .equals(incomingIntent
                                                                                   .getAction()))
        && incomingIntent.hasCategory(Intent.CATEGORY_BROWSABLE)) {
      Game g = ((ArcadeApplication) getApplication()).getLocalGameManager()
                                                     .findGameByUri(incomingIntent.getData());

      if (g != null) {
        Intent intent = new Intent(Kongdroid.this, GameInfo.class);

        intent.putExtra(ArcadeApplication.gameIdExtra, g.getId());
        intent.putExtra(ArcadeApplication.autoInstallExtra, false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Kongdroid.this.startActivity(intent);
      } else {
        startNextMatchingActivity(getIntent());
      }
    } else {
      // Otherwise an intent saved under originalIntentExtra is resumed, unless its component class
      // name contains DisplayGame; that case and plain launches both land on ManageGames.
      if (incomingIntent.hasExtra(ArcadeApplication.originalIntentExtra)) {
        Intent resumeIntent = incomingIntent.getParcelableExtra(ArcadeApplication.originalIntentExtra);

        // don't start Game Activity
        if (resumeIntent.getComponent().getClassName().indexOf("DisplayGame") < 0) {
          Logger.info("Resuming intent: " + resumeIntent.getComponent().getClassName());
          
          resumeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(resumeIntent);
          return;
        }

      }

      Intent gamesIntent = new Intent(Kongdroid.this, ManageGames.class);
      gamesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(gamesIntent);
    }
  }

  /**
   * Registered with the application in onResume and removed in onPause.
   */
  private ProgressListener stateListener = new ProgressUpdateListener(this);
}
