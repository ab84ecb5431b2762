/*
 * Opens the app's SQLite database, currently at schema version 6. It builds the schema by running
 * raw SQL scripts in order. onCreate runs the version 1 script and then replays every upgrade
 * step, so fresh installs and upgraded ones end on the same schema. onOpen applies Database's
 * per-open setup and its schema check. The upgraded flag records whether a create or upgrade ran
 * on this helper instance.
 */
package com.talmelio.android.arcade.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talmelio.android.arcade.R;
import com.talmelio.android.util.Logger;

import java.util.concurrent.Executors;

public final class DatabaseHelper extends SQLiteOpenHelper
{
  private static final String databaseName = "talmelio_arcade.db";
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
   * fromVersion.
   */
  private static final int version = 6;
  private boolean upgraded = false;

  public DatabaseHelper(Context context)
  {
    super(context, databaseName, null, version);
  }

  public final void onOpen(SQLiteDatabase database)
  {
    super.onOpen(database);
    Database.applyOnOpen(database);
    Database.checkSchema(database);
  }

  public final void onCreate(SQLiteDatabase database)
  {
    Logger.info("Creating database (" + databaseName + ")");
    Database.executeScript(database, R.raw.database_version_1);
    // A fresh install therefore runs scripts 1 through 6 in order, with the column checks all
    // finding nothing to skip.
    onUpgrade(database, 1, version);
    this.upgraded = true;
  }

  public final void onUpgrade(SQLiteDatabase database, int fromVersion, int toVersion)
  {
    Logger.info("Upgrading database from version " + fromVersion + " to " + toVersion);

    // Each step runs when fromVersion is below its number. An upgrade from 3 runs steps 4, 5 and
    // 6, and the steps must stay in ascending order. Most steps first look for the column they add
    // and skip the script when it already exists, so a step is not applied twice.
    if (fromVersion < 2)
    {
      if (hasColumn(database, "games", "featured_image"))
      {
        Logger.warn("Skipping migration to database version 2");
      }
      else
      {
        Database.executeScript(database, R.raw.database_version_2);
        // Clearing the icon cache happens on a separate thread, outside the upgrade's transaction.
        Executors.defaultThreadFactory().newThread(new IconCacheTask(this)).start();
      }
    }

    if (fromVersion < 3)
    {
      // Unlike the other steps, this one has no existing-column check.
      Database.executeScript(database, R.raw.database_version_3_create_badges);
    }

    if (fromVersion < 4)
    {
      if (hasColumn(database, "badges", "description"))
      {
        Logger.warn("Skipping upgrade to database version 4");
      }
      else
      {
        Database.executeScript(database, R.raw.database_version_4_add_description_to_badges);
      }
    }

    if (fromVersion < 5)
    {
      if (hasColumn(database, "user_game_data", "flagged_comments"))
      {
        Logger.warn("Skipping upgrade to database version 5");
      }
      else
      {
        Database.executeScript(database, R.raw.database_version_5_add_flaggedcomments_to_usergamedata);
      }
    }

    if (fromVersion < 6)
    {
      if (hasColumn(database, "games", "requirements"))
      {
        Logger.warn("Skipping upgrade to database version 6");
      }
      else
      {
        Database.executeScript(database, R.raw.database_verison_6_add_requirements_to_games);
      }
    }

    this.upgraded = true;
  }

  /**
   * True only after onCreate or onUpgrade has run on this instance. A plain open of a current
   * database leaves it false.
   */
  public final boolean isUpgraded()
  {
    return this.upgraded;
  }

  private static boolean hasColumn(SQLiteDatabase database, String table, String column)
  {
    final Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null);
    try
    {
      cursor.moveToFirst();
      while (!cursor.isAfterLast())
      {
        final String name = cursor.getString(1);
        if (name.equalsIgnoreCase(column))
        {
          Logger.info("Found column " + column + " in table " + table);
          return true;
        }
        cursor.moveToNext();
      }
      return false;
    }
    finally
    {
      cursor.close();
    }
  }
}
