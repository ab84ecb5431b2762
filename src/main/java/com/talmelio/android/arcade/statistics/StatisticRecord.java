/*
 * Holds one user's running value for one statistic and reconciles it with the server. currentValue
 * is what the client has gathered, lastSentValue is the last value returned by the server, and
 * accumulatedValue is the server-side total for ADD stats. submit changes the first, while
 * markSent and update move server data into the others. Every change recomputes priority, which
 * together with lastUpdated decides when isDue lets StatisticsManager send the record. Mutations
 * synchronize on the currentValue object so these fields change together.
 */
package com.talmelio.android.arcade.statistics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmelio.android.arcade.badges.BadgeObjective;
import com.talmelio.android.arcade.database.Database;
import com.talmelio.android.util.Logger;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tracks the current value of a statistic for a specific user.
 */
public final class StatisticRecord
{
    public static String TABLE_NAME = "statistic_records";
    
    private final Statistic statistic;
    private final long userId;
    
    private final String statisticName;
    private final AtomicLong currentValue;
    private final AtomicLong lastSentValue;
    /**
     * Only the ADD branches and the database load ever change it, so it stays 0 for new records of
     * other types.
     */
    private final AtomicLong accumulatedValue = new AtomicLong(0L); // for add stat type
    /**
     * Starts at the epoch, so a new or freshly loaded record passes the isDue time check at once.
     */
    private final AtomicReference lastUpdated = new AtomicReference(new Date(0L));
    private final AtomicReference priority = new AtomicReference(Priority.LOW);
    
    public StatisticRecord(Statistic statistic, long userId)
    {
        this.statistic = statistic;
        this.userId = userId;
        this.statisticName = this.statistic.getName();
        
        this.currentValue = new AtomicLong(this.statistic.getStatType().getDefaultValue());
        this.lastSentValue = new AtomicLong(this.statistic.getStatType().getDefaultValue());
        
        // Priority is set from the badge objectives as soon as the record exists, so collectDue
        // can filter the record before any submit.
        this.updatePriority();
    }
    
    public StatisticRecord(Statistic statistic, Cursor cursor)
    {
        this.statistic = statistic;
        this.statisticName = this.statistic.getName();
        this.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
        this.currentValue = new AtomicLong(cursor.getLong(cursor.getColumnIndex("current_value")));
        this.lastSentValue = new AtomicLong(cursor.getLong(cursor.getColumnIndex("last_sent_value")));
        // lastUpdated is neither read here nor written by save, so a loaded record starts at the
        // epoch again and can be due immediately.
        this.accumulatedValue.set(cursor.getLong(cursor.getColumnIndex("accumulated_value")));
        
        this.updatePriority();
    }
    
    public final boolean save()
    {
        SQLiteDatabase database = Database.getDatabase();
        ContentValues values = new ContentValues();
        values.put("statistic_id", this.statistic.getId());
        values.put("user_id", this.userId);
        values.put("current_value", this.currentValue.get());
        values.put("last_sent_value", this.lastSentValue.get());
        values.put("accumulated_value", this.accumulatedValue.get());
        // Only the value columns are written; priority is recomputed and lastUpdated reset when
        // the record is next loaded.
        return database.replace(TABLE_NAME, null, values) >= 0;
    }
    
    /**
     * Receive a value for consideration. If it is an improvement it
     * is stored as the current value (added to it for ADD stats);
     * worse values are ignored.
     */
    public final void submit(long value)
    {
        // The currentValue object doubles as the lock for every read-modify-write sequence on this
        // record.
        synchronized (this.currentValue)
        {
            if (this.isBetter(value))
            {
                // For ADD, isBetter is always true, so every value adds: current 5 followed by
                // submits of 3 and 2 gives 10.
                if (this.statistic.getStatType() == StatType.ADD)
                {
                    this.currentValue.addAndGet(value);
                }
                else
                {
                    // Example for MAX: current 80 and a submit of 95 set 95; a later 90 is
                    // ignored.
                    this.currentValue.set(value);
                }
                
                this.updatePriority();
            }
        }
    }

    /**
     * Called with the value returned to us by the server for a
     * submission. It always sets the lastSent value and the update
     * time; ADD stats accumulate the value and reset the current
     * value, other types keep it as current value if it is better.
     */
    public final void markSent(long value)
    {
        synchronized (this.currentValue)
        {        
            // Setting lastUpdated restarts the due timeout, so the record waits its priority's
            // interval before it can be sent again.
            this.lastUpdated.set(new Date());
            this.lastSentValue.set(value);
            if (this.statistic.getStatType() == StatType.ADD)
            {
                // Example: current 10 is sent and the server returns 10; accumulated 40 becomes 50
                // and current becomes 0, so isDue stays false until something new is added.
                this.accumulatedValue.getAndAdd(value);
                this.currentValue.set(0);
            }
            else if (this.isBetter(value))
            {
                // For MAX and MIN the server value replaces current only if it is better; for
                // REPLACE it always does.
                this.currentValue.set(value);
            }        
            
            this.updatePriority();
                    
            Logger.info(this.statisticName + " sent, cur=" + this.currentValue.get() +
                ", acc=" + this.getDisplayValue() + 
                ", value=" + value + ", server=" + this.getServerValue() + ", priority=" + this.getPriority().name());
        }
    }
    
    /**
     * The value checked against badge quotas: the client side
     * accumulated value for ADD stats, otherwise the current value.
     */
    private long getDisplayValue()
    {
        return (this.statistic.getStatType() == StatType.ADD ? this.accumulatedValue.get() : this.currentValue.get());
    }
    
    /**
     * Updates this stat record with the given incoming value if it's
     * better than the currently-stored server-side value.
     */
    public final boolean update(long serverValue)
    {
        synchronized (this.currentValue)
        {            
            boolean updated = false;
            // The comparison is against the server-side value, not currentValue, so a better local
            // value not yet sent does not block the update.
            long serverMax = this.getServerValue();
            if (isImprovement(this.statistic.getStatType(), serverMax, serverValue))
            {
                this.lastUpdated.set(new Date());        
                this.lastSentValue.set(serverValue);
                // For ADD, isImprovement is always true, so the incoming total replaces
                // accumulatedValue and leaves unsent current untouched: accumulated 50 and current
                // 4, with server 60, give accumulated 60 and current 4.
                if (this.statistic.getStatType() == StatType.ADD)
                {
                    this.accumulatedValue.set(serverValue);
                }
                else
                {
                    this.currentValue.set(serverValue);
                }
                
                Logger.info(this.statisticName + " updated, cur=" + this.currentValue.get() + 
                    ", acc=" + this.getDisplayValue() + 
                    ", value=" + serverValue + ", server=" + this.getServerValue() + ", priority=" + this.getPriority().name());
            
                this.updatePriority();
                updated = true;
            }
            
            return updated;
        }
    }
    
    /**
     * Return the value that matches up with the server: the
     * accumulated value for ADD stats, otherwise lastSentValue. It is
     * used to figure out if an update has a better value.
     */
    public final long getServerValue()
    {
        return (this.statistic.getStatType() == StatType.ADD ? this.accumulatedValue.get() : this.lastSentValue.get());
    }
    
    /**
     * The latest value submitted by the client, but not necessarily
     * sent to the server.
     */
    public final long getCurrentValue()
    {
        return this.currentValue.get();
    }
    
    public final StatType getStatType()
    {
        return this.statistic.getStatType();
    }
    
    public final Statistic getStatistic()
    {
        return this.statistic;
    }
    
    public final Priority getPriority()
    {
        return (Priority) this.priority.get();
    }
    
    /**
     * Statistics with badges get CRITICAL when some objective is not yet satisfied but the display
     * value already beats its quota (e.g. MAX with quota 100 and value 120), and HIGH otherwise.
     * For ADD any unsatisfied objective counts, since every value is an improvement. Statistics
     * without badges are MEDIUM if shown in a table, else LOW.
     */
    private void updatePriority() 
    {
        if (this.statistic.hasBadges())
        {
            boolean hasIncompleteBadge = false;
            
            Iterator badgeObjectiveIter = this.statistic.getBadgeObjectives().iterator();
            while (badgeObjectiveIter.hasNext())
            {
                BadgeObjective badgeObjective = (BadgeObjective) badgeObjectiveIter.next();
                if (!badgeObjective.isSatisfiedBy(this) && isImprovement(this.statistic.getStatType(), badgeObjective.getQuota(), this.getDisplayValue()))
                {
                    hasIncompleteBadge = true;
                    break;
                }
            }
            this.priority.set(hasIncompleteBadge ? Priority.CRITICAL : Priority.HIGH);
        } 
        else if (this.statistic.isDisplayInTable())
        {
            this.priority.set(Priority.MEDIUM);
        } 
        else 
        {
            this.priority.set(Priority.LOW);
        }                   
    }

    public final boolean isDue()
    {
        // Milliseconds since the last markSent or update, compared below with the current
        // priority's timeout.
        long lastUpdatedMillis = (new Date()).getTime() - this.getLastUpdated().getTime();
        // For ADD, a current value of 3 becomes due once the timeout passes, and a value of 0
        // never does. Other types are due only when current beats lastSent, e.g. MIN with lastSent
        // 50 and current 42.
        return ((this.statistic.getStatType() == StatType.ADD ? (this.currentValue.get() != 0) : isImprovement(this.statistic.getStatType(), this.lastSentValue.get(), this.currentValue.get())) 
            && lastUpdatedMillis >= this.getPriority().getTimeoutMillis());
    }
    
    private boolean isBetter(long value)
    {
        return isImprovement(this.statistic.getStatType(), this.currentValue.get(), value);
    }
    
    /**
     * This method determines whether beforeValue or testValue is
     * better given a certain stat type.
     */
    public static boolean isImprovement(StatType statType, long beforeValue, long testValue)
    {
        boolean isBetter = false;
        
        // MAX and MIN are strict, so an equal value is not an improvement; REPLACE and ADD accept
        // every value, equal ones included.
        switch (statType)
        {
            case MAX:
                isBetter = testValue > beforeValue;
                break;
            case MIN:
                isBetter = testValue < beforeValue;
                break;
            case REPLACE:
            case ADD:
                isBetter = true;
                break;
        }
        
        return isBetter;
    }

    /**
     * The time of the last markSent or update. This is used to decide
     * whether a record is due and by RecordComparator to order records
     * for submission.
     */
    final Date getLastUpdated()
    {
        return (Date) this.lastUpdated.get();
    }
    
}
