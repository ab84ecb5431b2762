package com.admob.android.ads;

import java.util.GregorianCalendar;

/**
 * Stand-in for the ad SDK's settings (the SDK can't be had here): keeps the publisher id and the
 * targeting values that ads would be asked for with.
 */
public final class q {
  static String publisherId;
  static GregorianCalendar birthday;
  static t gender;

  private q() {
  }

  /** Sets the user's birth date, or clears it with null */
  public static void a(GregorianCalendar date) {
    birthday = date;
  }

  /** Sets the user's gender, or clears it with null */
  public static void a(t g) {
    gender = g;
  }

  /** Sets the publisher id */
  public static void b(String id) {
    publisherId = id;
  }
}
