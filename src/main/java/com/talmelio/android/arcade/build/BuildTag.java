/*
 * Names the known build variants and parses tag strings into them. An unrecognised tag becomes
 * STOCK.
 */
package com.talmelio.android.arcade.build;

import com.talmelio.android.util.Logger;

public enum BuildTag
{
  STOCK, DELL;

  public final String toString()
  {
    return name().toLowerCase();
  }

  public static BuildTag fromTag(String tag)
  {
    try
    {
      // Matching ignores case, so "dell" and "DELL" both give DELL, while "acme" logs a warning
      // and returns STOCK. Only IllegalArgumentException is caught.
      return BuildTag.valueOf(tag.toUpperCase());
    }
    catch (IllegalArgumentException ex)
    {
      Logger.warnWithThrowable("Illegal tag: " + tag, ex);
      return BuildTag.STOCK;
    }
  }
}
