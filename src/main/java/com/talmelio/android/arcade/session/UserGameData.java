package com.talmelio.android.arcade.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.talmelio.android.arcade.database.Database;
import com.talmelio.android.util.Logger;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/**
 * Contains data about a user's interaction with a game.
 */

public final class UserGameData {
    private final long gameId;
    private final long userId;
    private Date lastPlayed;
    private int gameplays;
    private int rating;
    private Set flaggedComments;
    /**
     * Volatile and written under lock, because flushToDatabase runs on saver threads.
     */
    private volatile long userGameDataId;
    
    private final Object lock = new Object();
    
    public UserGameData(long userId, long gameId) {
    	// Date(0) stands for never played.
    	lastPlayed = new Date(0);
    	this.gameplays = 0;
        this.rating = 0;
    	flaggedComments = new TreeSet();
        this.userId = userId;
        this.gameId = gameId;
        // -1 means no row exists yet. flushToDatabase then leaves the id out, so the database
        // assigns one.
        this.userGameDataId = -1;
    }
    
    public UserGameData(Cursor dbCursor) {
    	this.userGameDataId = dbCursor.getInt(dbCursor.getColumnIndex("user_game_data_id"));
        this.gameId = dbCursor.getInt(dbCursor.getColumnIndex("game_id"));
        this.userId = dbCursor.getLong(dbCursor.getColumnIndex("user_id"));
    	lastPlayed = new Date(dbCursor.getLong(dbCursor.getColumnIndex("last_played")));
    	gameplays = dbCursor.getInt(dbCursor.getColumnIndex("gameplays"));
        rating = dbCursor.getInt(dbCursor.getColumnIndex("rating"));
    	flaggedComments = new TreeSet();
    	String flaggedCommentsStr = dbCursor.getString(dbCursor.getColumnIndex("flagged_comments"));
    	// A null or empty column means no flagged comments. A parse failure is logged, and ids
    	// read before it are kept.
    	if (flaggedCommentsStr != null && flaggedCommentsStr.length() > 0) {
    	    try {
                org.json.JSONArray jFlaggedComments = new org.json.JSONArray(flaggedCommentsStr);
                for (int i=0; i < jFlaggedComments.length(); i++) {
                    Object next = jFlaggedComments.get(i);
                    // Each element ends up as an int comment id.
                    int commentId = next instanceof Number ? ((Number)next).intValue() : (int) jFlaggedComments.getLong(i);
                    flaggedComments.add(commentId);
                }
            } catch (org.json.JSONException e) {
                Logger.infoWithThrowable("warning. exception parsing flagged game list", e);
            }
    	}
    }
    
    public long getGameId() { return gameId; }

    public int getRating() {
        return this.rating;
    }
    
    public void recordPlay() {
    	lastPlayed = new Date();
    	gameplays = gameplays + 1;
    	// Every change writes the whole row on a new thread, so whichever flush finishes last
    	// wins.
    	saveAsync();
    }
    
    public void flagComment(int commentId) {
    	synchronized(lock) {
    	    flaggedComments.add(commentId);
    	}
    	saveAsync();
    }
    
    public boolean isCommentFlagged(int commentId) {
    	return flaggedComments.contains(commentId);
    }
    
    public int getGameplays() { return gameplays; }
    
    /** The number of this user's statistic records of this game whose value is not sent yet */
    public int getPendingCount() {
        return (int) DatabaseUtils.queryNumEntries(Database.getDatabase(), "statistic_records",
                "user_id=? AND current_value<>last_sent_value AND statistic_id IN (SELECT statistic_id FROM statistics WHERE game_id=?)",
                new String[] { String.valueOf(userId), String.valueOf(gameId) });
    }
    
    public void setRating(int rating) {
        this.rating = rating;
        saveAsync();
    }
    
    final boolean flushToDatabase() {

    	SQLiteDatabase db = Database.getDatabase();
    	ContentValues values = new ContentValues();
    	long rowId;
    	// One flush at a time, under the lock flagComment takes, so a second flush sees the id the
    	// first one got and the flagged set is not changed while it is read.
    	synchronized(lock) {
            // The id is included once it is known, so replace overwrites that row instead of inserting
            // another.
            if (userGameDataId >= 0) values.put("user_game_data_id", userGameDataId);
            values.put("game_id", gameId);
            values.put("user_id", userId);
            values.put("gameplays", gameplays);
            values.put("rating", rating);
            values.put("last_played", lastPlayed.getTime());
            values.put("flagged_comments", new org.json.JSONArray(flaggedComments).toString());
    	    // replace returns the new row id, or -1 on error. The id is kept so later flushes
    	    // target the same row; a failed flush keeps the id known before it.
    	    rowId = db.replace("user_game_data", null, values);
    	    if (rowId >= 0) userGameDataId = rowId;
    	}
    	Logger.info("Flushed UserGameData: " + String.valueOf(rowId));
    	// True when a row id was returned.
    	return (rowId >= 0);
    }
    private void saveAsync() {
    	Thread saver = new Thread(new SyncRunnable(this));
    	saver.start();
    }
}
