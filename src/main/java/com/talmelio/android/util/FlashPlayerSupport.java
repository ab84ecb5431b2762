/*
 * Finds the installed Flash Player package among the device's packages, records its full version
 * string and reports its major.minor version as a number, and opens a fixed download page through
 * a view intent.
 */
package com.talmelio.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 
 * Contains utility methods for interacting with the Flash Player.
 * 
 */
public final class FlashPlayerSupport {
  private static final String FLASH_DOWNLOAD_URL = "http://www.adobe.com/go/getfp10android";
  private static AtomicReference<String> flashVersion = new AtomicReference<String>("None");
  
  public static double getFlashVersion(Context context) {
    double versionNumber = 0.0;
    
    // Stops at the first package named com.adobe.flashplayer, ignoring case; with no match the
    // result stays 0.0.
    for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
      String packageName = info.packageName;
      if (packageName.indexOf("com.google") < 0 && packageName.indexOf("com.android") < 0 &&
          info.packageName.equalsIgnoreCase("com.adobe.flashplayer")) {
        
        // Store full version (major.minor.dot)
        flashVersion.set(info.versionName);
        
        // Extract the major.minor version
        String[] fullVer = info.versionName.split("\\.");
        // Only the first two dot-separated parts count: "10.1.92" becomes "10.1" and parses to
        // 10.1.
        String version = fullVer[0] + "." + fullVer[1];
        versionNumber = Double.parseDouble(version);
        break;
      }
    }
    
    return versionNumber;
  }
  
  public static void openFlashDownloadPage(Context context) {
    Intent flashDownloadIntent = new Intent(Intent.ACTION_VIEW,
        Uri.parse(FLASH_DOWNLOAD_URL));

    try {
      context.startActivity(flashDownloadIntent);
    } catch (ActivityNotFoundException e) {
      Logger.errorWithThrowable("Could not find an activity for either viewing" +
          " web pages or market apps", e);
    }
  }
}
