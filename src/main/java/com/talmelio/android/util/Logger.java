/*
 * Sends every message to the Android log under one shared tag, with one method per level, some
 * also attaching a throwable.
 */
package com.talmelio.android.util;

import android.os.Debug;
import android.util.Log;

/**
 * 
 * Centralizes logging and tagging.
 */
public final class Logger {
  /**
   * Every method uses this tag, so changing it retags all output.
   */
  private static String tag = "KONG";
  
  public static void debug(String message) {
    Log.d(tag, message);
  }
  
  public static void infoWithThrowable(String message, Throwable th) {
    Log.i(tag, message, th);
  }
  
  public static void info(String message) {
    Log.i(tag, message);
  }
  
  public static void warnWithThrowable(String message, Throwable th) {
    Log.w(tag, message, th);
  }
  
  public static void warn(String message) {
    Log.w(tag, message);
  }
  
  public static void errorWithThrowable(String message, Throwable th) {
    Log.e(tag, message, th);
  }
  
  public static void error(String message) {
    Log.e(tag, message);
  }
  
  public static void logNativeMemory(String label) {
    // Logs at info level as free/allocated[total] native heap sizes, for example "-------->
    // NativeMem [label]: 100/200[300]".
    info("--------> NativeMem [" + label + "]: " +
        Debug.getNativeHeapFreeSize() + "/" +
        Debug.getNativeHeapAllocatedSize() + "["
        + Debug.getNativeHeapSize() + "]");
  }

}
