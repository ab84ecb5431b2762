/*
 * Default STOCK variant; it never writes its tag to preferences.
 */
package com.talmelio.android.arcade.build;

import android.content.Context;

public final class StockBuildVariant extends BuildVariant
{
  public StockBuildVariant(Context context)
  {
    super(context, BuildTag.STOCK, "ADMOB_PUBLISHER_ID_STOCK");
  }
}
