/*
 * Keeps one in-memory set of StatisticRecords per user and game, loaded from the local database on
 * construction and shared through a reference-counted static cache keyed by user and game id.
 * Values enter the records through submit or submitValue. flush collects due records, posts their
 * current values with a checksum, and feeds the reply back into the records to find newly
 * completed badges. saveAll writes every record back in one transaction. Callers get instances
 * from getInstance and pair each with release; the records map is the shared state, guarded by
 * synchronizing on the map itself.
 */
package com.talmelio.android.arcade.session;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talmelio.android.net.ApiClient;
import com.talmelio.android.net.ServerResponse;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.statistics.Priority;
import com.talmelio.android.arcade.statistics.RecordComparator;
import com.talmelio.android.arcade.statistics.Statistic;
import com.talmelio.android.arcade.statistics.StatisticRecord;
import com.talmelio.android.arcade.database.Database;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Strings;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * This class manages the gameplay statistics info for a particular user and a particular game.  It
 * is used to load, access and save user stats for a game.
 */
public final class StatisticsManager
{
    /**
     * Return the cached StatisticsManager for the given two
     * parameters, creating it if needed, and increment its reference
     * count. The lock only protects the instances Map from concurrent
     * access, so two different threads asking for the same
     * StatisticsManager obtain the same StatisticsManager object.
     */
    public static StatisticsManager getInstance(long userId, Game game)
    {
        synchronized (StatisticsManager.INSTANCES)
        {
            // Example: user 42 and game 7 give the key "42-7", so each user and game pair maps to
            // exactly one holder.
            String key = StatisticsManager.buildKey(userId, game.getId());
            ManagerHolder holder = (ManagerHolder) StatisticsManager.INSTANCES.get(key);
            if (holder == null)
            {
                // The constructor runs inside the lock, so its database load blocks every other
                // getInstance and release until it finishes.
                holder = new ManagerHolder(new StatisticsManager(userId, game));
                StatisticsManager.INSTANCES.put(key, holder);
            }

            // acquire is called for a new holder too, so a freshly created entry starts with a
            // count of 1.
            return holder.acquire();
        }
    }

    /**
     * Lets this cached StatisticsManager remove itself from memory if it's no longer in use by any thread.
     */
    public static void release(StatisticsManager manager)
    {
        synchronized (StatisticsManager.INSTANCES)
        {
            // A null manager, or one whose entry is already gone from the map, is ignored and
            // changes no count.
            if (manager != null)
            {
                String key = StatisticsManager.buildKey(manager.userId, manager.game.getId());
                ManagerHolder holder = (ManagerHolder) StatisticsManager.INSTANCES.get(key);
                if (holder != null)
                {
                    boolean canRelease = holder.release();
                    if (canRelease)
                    {
                        // Once removed, the next getInstance for this key builds a new manager
                        // that reloads from the database, so record changes held by the released
                        // object and not yet saved are not carried over.
                        StatisticsManager.INSTANCES.remove(key);
                    }
                }
            }
        }
    }

    /**
     * The StatisticsManager holds game statistic data for the given
     * user and game.  This constructor is private because managers
     * are cached to avoid multiple copies of their data.
     */
    private StatisticsManager(long userId, Game game)
    {
        this.userId = userId;
        this.game = game;

        // Guests (id 0) start with an empty record map and never touch the database.
        if (userId != 0)
        {
            SQLiteDatabase database = Database.getDatabase();
            // Only rows for this game's own statistic ids are queried; for example, ids 3 and 9
            // give "statistic_id IN (3,9)".
            List gameStats = game.getStatistics();
            String[] statsArray = new String[gameStats.size()];
            for (int i = 0; i < statsArray.length; ++i)
            {
                Statistic stat = (Statistic) gameStats.get(i);
                statsArray[i] = String.valueOf(stat.getId());
            }

            Cursor cursor = database.query(StatisticRecord.TABLE_NAME, null, ("user_id=" + this.userId + " AND statistic_id IN (" + TextUtils.join(",", statsArray) + ")"), null, null, null, null);
            // This loop also handles an empty result, because isAfterLast is already true on a
            // cursor with no rows.
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                Statistic userStat = game.findStatisticById(cursor.getInt(cursor.getColumnIndex("statistic_id")));
                // Rows whose statistic id the game does not list are skipped rather than loaded.
                if (userStat != null)
                {
                    StatisticRecord record = new StatisticRecord(userStat, cursor);
                    this.records.put(userStat.getId(), record);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    private final long userId;
    private final Game game;
    /**
     * Maps each statistic id, boxed as Long from getId, to its record. Lookups must also use a
     * long key, because an Integer key never equals a Long in a HashMap.
     */
    private final Map records = new HashMap();

    /**
     * Map of *static* instances
     */
    private static final Map INSTANCES = new HashMap();

    private static String buildKey(long userId, long gameId)
    {
        return (userId + "-" + gameId);
    }

    public final Game getGame()
    {
        return this.game;
    }

    public final long getUserId()
    {
        return this.userId;
    }

    /**
     * The first request for a statistic creates a record with its stat type's default values, so
     * callers always get a non-null record. That record lives only in memory until saveAll writes
     * it.
     */
    public final StatisticRecord getRecord(Statistic userStat)
    {
        synchronized (this.records)
        {
            if (!this.records.containsKey(userStat.getId()))
            {
                this.records.put(userStat.getId(), new StatisticRecord(userStat, this.userId));
            }
            return (StatisticRecord) this.records.get(userStat.getId());
        }
    }

    public final void submit(String statisticName, long value)
    {
        Statistic userStat = this.game.getStatistic(statisticName);

        if (userStat == null)
        {
            Logger.warn("Statistic doesn't exist: " + statisticName);
        }
        else
        {
            // getRecord takes the same lock again; Java monitors are reentrant, so the nested
            // acquisition does not block.
            synchronized (this.records)
            {
                StatisticRecord record = this.getRecord(userStat);
                // This path keeps only improvements and adds for ADD stats, whereas submitValue
                // below calls update, which compares against the server-side value instead.
                record.submit(value);
            }
            Logger.debug("Statistic submit: " + statisticName + "=" + value);
        }
    }

    /**
     * Returns false when the game does not know the id; otherwise returns whether the record
     * accepted the value as better than its server value.
     */
    public final boolean submitValue(long statId, long value)
    {
        Statistic userStat = this.game.findStatisticById(statId);
        if (userStat == null)
        {
            Logger.warn("Statistic id " + statId + " doesn't exist");
            return false;
        }
        else
        {
            synchronized (this.records)
            {
                StatisticRecord record = this.getRecord(userStat);
                return record.update(value);
            }
        }
    }

    /**
     * Picks records that are due and, when a priority is given, also match it, stopping after
     * priority.getLimit() matches; a null priority takes every due record. The limit counts
     * matches in HashMap iteration order, and only the chosen records are then sorted, oldest
     * lastUpdated first. Example: 14 due HIGH records with a limit of 10 yield the first 10 met,
     * then sorted.
     */
    private Collection collectDue(Priority priority)
    {
        LinkedList records = new LinkedList();
        int count = 0;
        synchronized (this.records)
        {
            Iterator statRecordIterator = this.records.values().iterator();
            while (statRecordIterator.hasNext())
            {
                StatisticRecord record = (StatisticRecord) statRecordIterator.next();
                if ((priority == null || record.getPriority() == priority) && record.isDue())
                {
                    records.add(record);

                    count++;
                    if (priority != null && count >= priority.getLimit())
                    {
                        break;
                    }
                }
            }


        }
        // Sorting runs outside the lock, on this private list, so other threads can keep
        // submitting in the meantime.
        Collections.sort(records, new RecordComparator());
        return records;
    }

    public final Collection flush(Priority priority)
    {
        Collection awardedBadges;

        // Every path returns a new list rather than null, so callers such as BadgeAwardTask
        // iterate without a null check.
        if (this.userId == 0)
        {
            awardedBadges = new LinkedList(); // guests can't earn badges
        }
        else
        {
            Collection records = this.collectDue(priority);
            // No request is made when nothing is due.
            if (records.size() == 0)
            {
                awardedBadges = new LinkedList();
            }
            else
            {
                Logger.info("Flushing stats, priority=" + priority);

                // The payload maps each statistic id, as a string, to the record's current value,
                // e.g. {"5":1200,"8":3}. For ADD stats that value is only the amount gathered
                // since the last send, because markSent resets it to 0.
                org.json.JSONObject statModel = new org.json.JSONObject();
                try
                {
                    Iterator recordIterator = records.iterator();
                    while (recordIterator.hasNext())
                    {
                        StatisticRecord record = (StatisticRecord) recordIterator.next();
                        statModel.put(String.valueOf(record.getStatistic().getId()), record.getCurrentValue());
                    }
                }
                catch (org.json.JSONException jsonException)
                {
                    // If a put fails, the error is logged and the entries added so far are still
                    // sent.
                    Logger.errorWithThrowable("Error building statistic JSON", jsonException);
                }

                HashMap paramMap = new HashMap();
                paramMap.put("game_id", String.valueOf(this.game.getId()));
                paramMap.put("user_id", String.valueOf(this.userId));
                paramMap.put("stats", statModel.toString());

                // post returns the ServerResponse directly, so flush blocks its calling thread
                // until the request completes.
                ServerResponse response = ApiClient.getInstance().post("/statistic_records/mobile_submit.json", sign(paramMap));
                Logger.info("Stat submission result:" + response.getBody());

                // Records are marked sent only through applyResponse, so after a failed response
                // they stay due and a later flush collects them again.
                awardedBadges = this.applyResponse(response);
            }
        }

        return awardedBadges;
    }

    /**
     * Writes every in-memory record inside one transaction, including records that getRecord
     * created but nothing ever submitted to. setTransactionSuccessful is reached only if no save
     * throws, and endTransaction in the finally block then commits or rolls back to match.
     */
    public final void saveAll()
    {
        if (this.userId != 0)
        {
            SQLiteDatabase db = Database.getDatabase();
            db.beginTransaction();
            try
            {
                synchronized (this.records)
                {
                    Iterator recordIterator = this.records.values().iterator();
                    while (recordIterator.hasNext())
                    {
                        StatisticRecord record = (StatisticRecord) recordIterator.next();
                        record.save();
                    }
                }
                db.setTransactionSuccessful();

                Logger.info("Statistic records for " + this.game.getTitle() + " successfully flushed");
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Only persists records locally, through saveAll on a new thread; nothing is sent to the
     * server, and guests start no thread.
     */
    public final void flushAsync()
    {
        if (this.userId != 0)
        {
            (Executors.defaultThreadFactory().newThread(new FlushRunnable(this))).start();
        }
    }

    /**
     * Adds a checksum field "s" and a format field "v" to the same map and returns it. The
     * checksum is Strings.hash of the decimal text of a running sum. User id, game id and stats
     * JSON are concatenated and upper-cased, then each character XORed with a constant is added to
     * a fixed starting value. Changing the concatenation order or casing changes the checksum the
     * server receives.
     */
    private static Map sign(Map paramMap)
    {
        String userId = (String) paramMap.get("user_id");
        String gameId = (String) paramMap.get("game_id");
        String statsString = (String) paramMap.get("stats");

        // Because of the upper-casing, the checksum ignores letter case in the stats JSON.
        String allStatsString = (userId + gameId + statsString).toUpperCase();
        long v = 246267631L;

        for (int i = 0; i < allStatsString.length(); ++i)
        {
            long xorVal = (long) (allStatsString.charAt(i) ^ 195);
            v += (long) Math.abs(xorVal);
        }

        paramMap.put("s", Strings.hash(String.valueOf(v)));
        paramMap.put("v", "1");
        return paramMap;
    }

    /**
     * Returns the badges newly completed because of this reply. For each statistic id in the
     * reply's "stats" object that has a loaded record, it notes the badges already complete, calls
     * markSent with the server value, and keeps only badges complete afterwards but not before. A
     * failed or unsuccessful reply yields an empty list and changes no record.
     */
    private Collection applyResponse(ServerResponse serverResponse)
    {
        Collection awardedBadges = new LinkedList();
        if (serverResponse.isSuccess())
        {
            org.json.JSONObject jsonReply = serverResponse.getJson();
            if (jsonReply != null && jsonReply.optBoolean("success", false))
            {
                org.json.JSONObject stats = jsonReply.optJSONObject("stats");
                Iterator iter = stats.keys();

                while (iter != null && iter.hasNext())
                {
                    // Keys are parsed as long so the lookup matches the map's Long keys; a
                    // non-numeric key throws NumberFormatException.
                    long statisticId = Long.valueOf((String) iter.next());
                    StatisticRecord record;
                    synchronized (this.records)
                    {
                        // The map lock covers only the lookup; markSent synchronizes on the
                        // record's own lock.
                        record = (StatisticRecord) this.records.get(statisticId);
                    }
                    if (record != null)
                    {
                        String key = String.valueOf(statisticId);
                        if (stats.has(key))
                        {
                            // getBadgesFor builds a new set on each call, so removeAll on
                            // postBadges leaves the statistic's badge set untouched. Example:
                            // before {A} and after {A, B} give awarded {B}.
                            Set priorBadges = record.getStatistic().getBadgesFor(this);
                            record.markSent(stats.optLong(key));
                            Set postBadges = record.getStatistic().getBadgesFor(this);

                            postBadges.removeAll(priorBadges);
                            awardedBadges.addAll(postBadges);
                        }
                    }
                }
            }
        }

        return awardedBadges;
    }

}
