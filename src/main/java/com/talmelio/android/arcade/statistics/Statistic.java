/*
 * Describes one statistic a game tracks: its id, name, stat type and whether it appears in a
 * table. It is loaded either from a local database row or from server JSON and can be written back
 * to the statistics table. Badges are attached through their objectives; StatisticRecord uses the
 * objectives to set its priority, and StatisticsManager calls getBadgesFor before and after a
 * server reply to find newly completed badges.
 */
package com.talmelio.android.arcade.statistics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmelio.android.arcade.badges.Badge;
import com.talmelio.android.arcade.badges.BadgeObjective;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.session.StatisticsManager;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents a specific statistic for a game.
 */
public final class Statistic
{
    private final Game game;
    private final long id;
    private final String name;
    private final String description;
    private final StatType statType;
    private final Boolean displayInTable;
    
    /**
     * Both sets are LinkedHashSets, so adding a badge or objective twice keeps one copy, and
     * iteration follows insertion order.
     */
    private final Set badges = new LinkedHashSet();
    private final Set badgeObjectives = new LinkedHashSet();
    
    public Statistic(final Game game, final Cursor cursor)
    {
        this.game = game;
        this.id = cursor.getInt(cursor.getColumnIndex("statistic_id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.description = cursor.getString(cursor.getColumnIndex("description"));
        this.statType = StatType.parse(cursor.getString(cursor.getColumnIndex("stat_type")));
        // The column holds an integer, and any nonzero value reads as true.
        this.displayInTable = Boolean.valueOf(cursor.getInt(cursor.getColumnIndex("display_in_table")) != 0);
    }
    
    public Statistic(final Game game, final org.json.JSONObject jsonDataFromServer)
    {
        this.game = game;
        // Missing JSON fields fall back to id 0, empty strings, MAX and false, so a sparse object
        // still builds a Statistic.
        this.id = jsonDataFromServer.optLong("id", 0L);
        this.name = jsonDataFromServer.optString("name", "");
        this.description = jsonDataFromServer.optString("description", "");
        this.statType = StatType.parse(jsonDataFromServer.optString("stat_type",
                StatType.MAX.name()));
        this.displayInTable = Boolean.valueOf(jsonDataFromServer.optBoolean("display_in_table", false));
    }
    
    public final String getName()
    {
        return this.name;
    }
    
    public final StatType getStatType()
    {
        return this.statType;
    }
    
    public final boolean save(SQLiteDatabase database)
    {
        ContentValues values = new ContentValues();
        values.put("game_id", this.game.getId());
        values.put("statistic_id", this.id);
        values.put("name", this.name);
        values.put("description", this.description);
        values.put("stat_type", this.statType.name());
        values.put("display_in_table", this.displayInTable);
                
        // replace inserts the row, first removing any row that conflicts on a unique constraint;
        // it returns -1 on error, so true means a row id came back.
        return database.replace("statistics", null, values) >= 0;
    }
    
    /**
     * Each objective also registers its badge, so badges always holds exactly the badges of the
     * added objectives.
     */
    public final void addBadge(BadgeObjective badgeObjective)
    {
        this.badgeObjectives.add(badgeObjective);
        this.badges.add(badgeObjective.getBadge());
    }
    
    public final long getId()
    {
        return this.id;
    }
    
    public final boolean isDisplayInTable()
    {
        return this.displayInTable.booleanValue();
    }
    
    public final boolean hasBadges()
    {
        return !this.badges.isEmpty();
    }
    
    /**
     * Returns the live set rather than a copy, so callers see objectives added later.
     */
    public final Set getBadgeObjectives()
    {
        return this.badgeObjectives;
    }
    
    /**
     * Returns only the badges of this statistic completed by the
     * given user.
     */
    public final Set getBadgesFor(StatisticsManager manager)
    {
        // Rebuilt on every call from Badge.isCompletedBy, so the result reflects the manager's
        // records at that moment.
        Set userBadges = new LinkedHashSet();
        Iterator iter = this.badges.iterator();
        while (iter.hasNext())
        {
            Badge badge = (Badge) iter.next();
            if (badge.isCompletedBy(manager))
            {
                userBadges.add(badge);
            }
        }
        
        return userBadges;
    }

}
