/*
 * Deletes the "icons" directory and its contents when run. DatabaseHelper starts it on its own
 * thread during the version 2 migration.
 */
package com.talmelio.android.arcade.database;

import com.talmelio.android.util.FileUtils;

final class IconCacheTask implements Runnable
{
  private DatabaseHelper helper;

  IconCacheTask(DatabaseHelper helper)
  {
    this.helper = helper;
  }

  public final void run()
  {
    FileUtils.deleteRecursively(FileUtils.directory("icons"));
  }
}
