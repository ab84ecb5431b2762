package com.admob.android.ads;

/**
 * Stand-in for the ad SDK's gender targeting values (the SDK can't be had here).
 */
public enum t {
  MALE,
  FEMALE
}
