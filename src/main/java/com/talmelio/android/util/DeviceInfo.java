/*
 * Static helpers that keep the context given to init and read the device id from secure settings
 * on every call, without caching it. getMobileDeviceId and hasNoDeviceId both build on
 * getDeviceId, so init must run before any of them.
 */
package com.talmelio.android.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The device id and device query parameters. The id is
 * read through the application context given to init.
 */
public final class DeviceInfo {
  private static Context context;

  public static void init(Context context) {
    DeviceInfo.context = context;
  }

  /** Settings.Secure.ANDROID_ID; null or empty on a device without one. */
  public static String getDeviceId() {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static String getMobileDeviceId() {
    return getDeviceId();
  }

  /** For example "device_model=Nexus+One&os_version=2.2". */
  public static String getDeviceParams() {
    // Both values go through Strings.encode, so a model with a space, such as "Nexus One", appears
    // as Nexus+One.
    return "device_model=" + Strings.encode(Build.MODEL) + "&os_version=" + Strings.encode(Build.VERSION.RELEASE);
  }

  /** True when the device has no id, as an emulator-like device without identity. */
  public static boolean hasNoDeviceId() {
    return TextUtils.isEmpty(getDeviceId());
  }
}
