/*
 * DELL variant that records its tag in preferences as soon as it is constructed.
 */
package com.talmelio.android.arcade.build;

import android.content.Context;

public final class OemBuildVariant extends BuildVariant
{
  OemBuildVariant(Context context)
  {
    super(context, BuildTag.DELL, "ADMOB_PUBLISHER_ID_OEM");
    applyBuildTag();
  }
}
