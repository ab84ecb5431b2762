package com.talmelio.android.util;

/**
 * 
 * This is a list of different device types.
 * 
 */
public enum DeviceType {
  /**
   * Constants carry no fields or behaviour; compare them by identity.
   */
  NEXUS_ONE,
  DROID,
  EMULATOR,
  UNKNOWN
}
