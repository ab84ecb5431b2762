/*
 * Chooses and persists the build variant. createForContext reads TALMELIO_BUILD_TAG from the
 * manifest metadata. If that resolves to STOCK, it falls back to the "build_stamp" preference,
 * then builds the matching subclass. Subclasses pass a fixed tag and build id to the constructor,
 * and a non-stock subclass calls applyBuildTag. Once a DELL build has run, later runs whose
 * metadata says STOCK still resolve to DELL from preferences.
 */
package com.talmelio.android.arcade.build;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.admob.android.ads.q;
import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.util.Logger;

public class BuildVariant
{
  private final BuildTag buildTag;
  private final String buildId;
  private final Context context;

  protected BuildVariant(Context context, BuildTag tag, String buildId)
  {
    this.context = context;
    this.buildTag = tag;
    this.buildId = buildId;
    q.b(buildId);
  }

  public static BuildVariant createForContext(Context context)
  {
    try
    {
      // A missing package is rethrown as IllegalArgumentException, so callers never get a null
      // variant.
      ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      BuildTag tag = BuildTag.fromTag(app.metaData.getString("TALMELIO_BUILD_TAG"));

      // Fall back to the build tag stored by an earlier run
      if (tag == BuildTag.STOCK)
      {
        context.getApplicationContext();
        SharedPreferences preferences = ArcadeApplication.getPreferences();
        // The default "stock" means a missing preference leaves the tag at STOCK.
        tag = BuildTag.fromTag(preferences.getString("build_stamp", BuildTag.STOCK.toString()));
      }

      Logger.info("Build Tag: " + tag);
      switch (tag)
      {
        case DELL:
          return new OemBuildVariant(context);
        case STOCK:
        default:
          return new StockBuildVariant(context);
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      throw new IllegalArgumentException("Cant find build metadata for " + context.getPackageName(), e);
    }
  }

  public static void saveBuildTag(Context context, BuildTag tag)
  {
    // STOCK is never written, so a stored non-stock tag is never overwritten by a stock run.
    if (tag != BuildTag.STOCK)
    {
      context.getApplicationContext();
      SharedPreferences preferences = ArcadeApplication.getPreferences();
      preferences.edit().putString("build_stamp", tag.toString()).commit();
    }
  }

  public final BuildTag getBuildTag()
  {
    return buildTag;
  }

  /**
   * Persists this variant's tag; it has no effect for STOCK.
   */
  protected final void applyBuildTag()
  {
    BuildVariant.saveBuildTag(context, buildTag);
  }
}
