/*
 * Static file helpers that share one context set by init. Paths come from the context's files,
 * cache and external files directories, and the install location is kept in a private preferences
 * file. downloadFile opens the connection, rejects non-2xx statuses, hands the body to save and
 * reports exactly one result to the listener. getFreeSpace combines the stored install location
 * with StatFs readings. Most I/O failures come back as false, null or a ResultCode instead of an
 * exception.
 */
package com.talmelio.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.talmelio.android.arcade.library.InstallLocation;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

/**
 * App files, downloads, storage space and resources.
 * Files live under the application's files directory, or its external files directory for
 * external installs; caches under its cache directory. init must run first.
 */
public final class FileUtils {
  private static final String PREFERENCES = "file_utils";
  private static final String INSTALL_LOCATION_KEY = "install_location";

  private static Context context;

  public static void init(Context context) {
    FileUtils.context = context;
  }

  // ---- checks

  public static boolean exists(String path) {
    return new File(path).exists();
  }

  public static boolean isStorageAvailable() {
    return context.getFilesDir().canWrite();
  }

  /**
   * Requires both the mounted state and a non-null external files directory; getExternalFilesDir
   * returns null when that storage is not available.
   */
  public static boolean isExternalStorageAvailable() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        && context.getExternalFilesDir(null) != null;
  }

  public static boolean isExternalStorageMounted() {
    return isExternalStorageAvailable();
  }

  // ---- delete, create, rename

  /** Deletes a file, or a directory with everything in it. */
  public static boolean delete(File file) {
    // listFiles returns null for a plain file or an unreadable directory, and that ends the
    // recursion.
    final File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    // Children go first because File.delete fails on a non-empty directory; the result reports
    // only this file, so a child that could not be deleted shows up as false here.
    return file.delete();
  }

  public static boolean delete(String path) {
    return delete(new File(path));
  }

  public static boolean deleteRecursively(String path) {
    return delete(new File(path));
  }

  public static boolean deleteDirectory(String path) {
    return delete(new File(path));
  }

  /**
   * Creates the directory part of a path: everything before the last '/'. A directory path
   * ending in '/' is created itself; for a file path its parent directories are.
   */
  public static boolean createDirectory(String path) {
    // For "games/1001/stacker.swf" this keeps "games/1001/" and creates it; mkdirs returns false
    // when the directory already exists.
    return new File(path.substring(0, path.lastIndexOf('/') + 1)).mkdirs();
  }

  public static boolean createParentDirs(String path) {
    // getAbsoluteFile gives even a bare name such as "x.swf" a parent, so getParentFile is not
    // null; mkdirs returns false when the parents already exist.
    return new File(path).getAbsoluteFile().getParentFile().mkdirs();
  }

  public static boolean rename(String from, String to) {
    return new File(from).renameTo(new File(to));
  }

  public static boolean renameFile(String from, String to) {
    return rename(from, to);
  }

  // ---- install location

  public static InstallLocation getInstallLocation() {
    // With nothing stored, the default is INTERNAL_FILE_SYSTEM; a stored name that matches no
    // constant makes valueOf throw IllegalArgumentException.
    return InstallLocation.valueOf(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        .getString(INSTALL_LOCATION_KEY, InstallLocation.INTERNAL_FILE_SYSTEM.name()));
  }

  public static void setInstallLocation(InstallLocation location) {
    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
        .putString(INSTALL_LOCATION_KEY, location.name()).commit();
  }

  // ---- downloads

  public static ResultCode download(String url, String path) {
    return downloadFile(url, path, null);
  }

  /**
   * GETs url into the file at path, creating its parent directories. The listener, if any, is
   * told the bytes written so far of the response's length after each block, then the result.
   */
  public static ResultCode downloadFile(String url, String path, ResultListener listener) {
    ResultCode result;
    HttpURLConnection connection = null;
    try {
      // openConnection does not connect; getResponseCode sends the request, so network failures
      // surface there and become ERROR_NETWORK.
      connection = (HttpURLConnection) new URL(url).openConnection();
      final int status = connection.getResponseCode();
      // Only 2xx is accepted; a 404 or 500 gives ERROR_HTTP, and since save is never called no
      // file is created.
      if (status < 200 || status >= 300) {
        Logger.warn("Download of " + url + " failed: HTTP " + status);
        result = ResultCode.ERROR_HTTP;
      } else {
        result = save(connection, path, listener);
      }
    } catch (IOException e) {
      Logger.warnWithThrowable("Download of " + url + " failed", e);
      result = ResultCode.ERROR_NETWORK;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    // The listener hears the result after disconnect, once for every outcome, including read
    // errors thrown out of save.
    if (listener != null) {
      listener.onResult(result);
    }
    return result;
  }

  /** Copies the response body to path. Read errors throw; write errors give ERROR_FILESYSTEM. */
  private static ResultCode save(HttpURLConnection connection, String path, ResultListener listener) throws IOException {
    final InputStream in = connection.getInputStream();
    // getContentLength is -1 when the response has no length, and that -1 is passed to onProgress
    // as the total.
    final int size = connection.getContentLength();
    OutputStream out = null;
    try {
      createParentDirs(path);
      try {
        out = new FileOutputStream(path);
      } catch (IOException e) {
        Logger.warnWithThrowable("Cannot write " + path, e);
        // Returning inside the try still runs the finally, which closes the response stream; out
        // is null there, and closeQuietly skips it.
        return ResultCode.ERROR_FILESYSTEM;
      }
      final long start = SystemClock.uptimeMillis();
      final byte[] buffer = new byte[8192];
      int downloaded = 0;
      int read;
      // A read IOException is not caught here, so it propagates to downloadFile and becomes
      // ERROR_NETWORK.
      while ((read = in.read(buffer)) != -1) {
        try {
          out.write(buffer, 0, read);
        } catch (IOException e) {
          Logger.warnWithThrowable("Cannot write " + path, e);
          return ResultCode.ERROR_FILESYSTEM;
        }
        downloaded += read;
        // Speed divides bytes by the uptime elapsed since the file was opened, floored at 1 ms:
        // 81920 bytes after 40 ms gives 2048.0, and a first block in the same millisecond divides
        // by 1 instead of 0.
        if (listener != null) {
          // Bytes per millisecond is about kilobytes per second.
          listener.onProgress(downloaded, size, downloaded / (double) Math.max(1, SystemClock.uptimeMillis() - start));
        }
      }
      return ResultCode.SUCCESS;
    } finally {
      closeQuietly(in);
      closeQuietly(out);
    }
  }

  // ---- paths and streams

  public static String getPath(String name) {
    return new File(context.getFilesDir(), name).getPath();
  }

  /** A directory under the cache directory, where the image caches live */
  public static String directory(String name) {
    return new File(context.getCacheDir(), name).getPath();
  }

  /** Opens a file, un-gzipping it when it starts with the gzip magic bytes 1f 8b; null on error. */
  public static InputStream openInputStream(String path) {
    try {
      final InputStream in = new BufferedInputStream(new FileInputStream(path));
      // mark(2) lets reset push the two probe bytes back, so the returned stream starts at byte 0
      // in both the plain and the gzip case.
      in.mark(2);
      // The && short-circuits, so a first byte other than 0x1f reads only one byte; an empty file
      // reads -1 and is treated as plain.
      final boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
      in.reset();
      // GZIPInputStream reads the header in its constructor, so a truncated gzip header throws
      // here and the method returns null.
      return gzip ? new GZIPInputStream(in) : in;
    } catch (IOException e) {
      Logger.warnWithThrowable("Cannot open " + path, e);
      return null;
    }
  }

  public static InputStream openFile(String path) {
    return openInputStream(path);
  }

  /** Opens an asset by its name under assets/, for example "public/img.png"; null if missing. */
  public static InputStream openAsset(String path) {
    try {
      return context.getAssets().open(path);
    } catch (IOException e) {
      return null;
    }
  }

  /** Reads an asset as UTF-8 text; null if missing. */
  public static String readFile(String name) {
    final InputStream in = openAsset(name);
    if (in == null) {
      return null;
    }
    // The \A delimiter matches only at the start of input, so next returns the whole asset as one
    // token; an empty asset has no token and gives "".
    final Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
    try {
      return scanner.hasNext() ? scanner.next() : "";
    } finally {
      scanner.close();
    }
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        // Intentionally ignored
      }
    }
  }

  // ---- sizes in bytes

  /** Available bytes where new games are installed. */
  public static long getFreeSpace() {
    // External space is reported only when external is the chosen location and is available right
    // now; otherwise, including an unmounted card, internal space is reported.
    return getInstallLocation() == InstallLocation.EXTERNAL_FILE_SYSTEM && isExternalStorageAvailable()
        ? getExternalAvailableBytes() : getInternalAvailableBytes();
  }

  public static long getInternalAvailableBytes() {
    return new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
  }

  public static long getInternalTotalBytes() {
    return new StatFs(context.getFilesDir().getPath()).getTotalBytes();
  }

  public static long getExternalAvailableBytes() {
    return new StatFs(externalDir().getPath()).getAvailableBytes();
  }

  public static long getExternalTotalBytes() {
    return new StatFs(externalDir().getPath()).getTotalBytes();
  }

  // ---- directories

  /** The external files directory; its usual place when external storage is not mounted. */
  private static File externalDir() {
    final File dir = context.getExternalFilesDir(null);
    // getExternalFilesDir is null when external storage is unavailable; the fallback builds
    // Android/data/<package>/files under the external storage root, so sizes and game paths still
    // resolve to a path.
    return dir != null ? dir : new File(Environment.getExternalStorageDirectory(),
        "Android/data/" + context.getPackageName() + "/files");
  }

  public static String getInternalGamesPath() {
    return getPath("games");
  }

  public static String getExternalGamesPath() {
    return new File(externalDir(), "games").getPath();
  }

  public static String getGameCacheDir() {
    return new File(context.getCacheDir(), "games").getPath();
  }

  public static String getIconCacheDir() {
    return new File(context.getCacheDir(), "icons").getPath();
  }

  /** Local directory of the downloaded badge images. */
  public static String getBadgeCacheDir() {
    return new File(context.getCacheDir(), "badges").getPath();
  }

  // ---- resources

  public static Bitmap getBitmap(int resId) {
    return BitmapFactory.decodeResource(context.getResources(), resId);
  }

  public static Bitmap loadBitmap(int resId) {
    return getBitmap(resId);
  }

  public static Drawable getDrawable(int resId) {
    return context.getDrawable(resId);
  }
}
