/*
 * Static access point to one SQLite database. init stores the application context and builds the
 * helper, and every later call goes through helper.getWritableDatabase. executeScript splits a raw
 * resource on ';' and runs each piece as one statement, while checkSchema and applyOnOpen only log
 * what the database holds. One process-wide ReentrantLock lets callers serialize work through lock
 * and unlock.
 */
package com.talmelio.android.arcade.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmelio.android.util.Logger;

import java.util.Scanner;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the DatabaseHelper and runs the SQL scripts in
 * res/raw. init must run before the database is used.
 */
public final class Database {
  private static final ReentrantLock lock = new ReentrantLock();
  private static Context context;
  private static DatabaseHelper helper;

  public static void init(Context context) {
    Database.context = context;
    helper = new DatabaseHelper(context);
  }

  public static SQLiteDatabase getDatabase() {
    return helper.getWritableDatabase();
  }

  public static SQLiteDatabase getInstance() {
    return getDatabase();
  }

  /** Serializes work that must not overlap, such as pruning stale rows. */
  public static void lock(SQLiteDatabase database) {
    // The lock is reentrant: a thread that already holds it may take it again, and it must call
    // unlock once for each lock.
    lock.lock();
  }

  public static void unlock(SQLiteDatabase database) {
    lock.unlock();
  }

  /** Runs each ';'-separated statement of a raw resource script. */
  public static void executeScript(SQLiteDatabase database, int rawResId) {
    // Every ';' ends a statement, so a script may not contain one inside a string or trigger body.
    final Scanner scanner = new Scanner(context.getResources().openRawResource(rawResId), "UTF-8").useDelimiter(";");
    try {
      while (scanner.hasNext()) {
        final String statement = scanner.next().trim();
        // Skips the blank piece after a trailing ';' or between ';;'.
        if (statement.length() > 0) {
          database.execSQL(statement);
        }
      }
    } finally {
      scanner.close();
    }
  }

  public static void applyOnOpen(SQLiteDatabase database) {
    Logger.info("Opened database " + database.getPath() + " (version " + database.getVersion() + ")");
  }

  /** Logs the tables the database holds. */
  public static void checkSchema(SQLiteDatabase database) {
    // sqlite_master lists the schema; the type parameter keeps only tables, which are sorted by
    // name.
    final Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type=? ORDER BY name", new String[] { "table" });
    try {
      final StringBuilder tables = new StringBuilder();
      while (cursor.moveToNext()) {
        tables.append(' ').append(cursor.getString(0));
      }
      Logger.info("Database tables:" + tables);
    } finally {
      cursor.close();
    }
  }
}
