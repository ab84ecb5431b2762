/*
 * Flushes due statistics for one user and game on the running thread, shows a notification for
 * each badge that the server reply newly awards, and can then persist every record locally. The
 * three constructors differ in three ways: where the StatisticsManager comes from, which Priority
 * limits the flush (null means every due record), and whether saveAll runs afterwards. A task
 * built from a Game borrows a cached manager through getInstance and hands it back through release
 * at the end of run.
 */
package com.talmelio.android.arcade.session;

import com.talmelio.android.arcade.badges.Badge;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.statistics.Priority;
import com.talmelio.android.arcade.notifications.BadgeNotification;
import com.talmelio.android.util.Logger;

import java.util.Collection;
import java.util.Iterator;

final class BadgeAwardTask implements Runnable
{

    public BadgeAwardTask(SessionManager sessionManager, Game game)
    {
        this.sessionManager = sessionManager;
        this.priority = null;
        // The user id is read once, at construction, so run works on this user even if the
        // session's current user changes later.
        this.userId = this.sessionManager.currentUser.getId();
        this.saveAllOnRun = true;
        this.game = game;
        this.manager = null;
    }

    public BadgeAwardTask(SessionManager sessionManager, StatisticsManager manager, Priority priority)
    {
        this.sessionManager = sessionManager;
        this.priority = priority;
        this.manager = manager;
        this.userId = this.manager.getUserId();
        this.game = this.manager.getGame();
        // A priority-limited flush skips saveAll, so this task writes nothing to the database.
        this.saveAllOnRun = false;
    }

    public BadgeAwardTask(SessionManager sessionManager, StatisticsManager manager)
    {
        this.sessionManager = sessionManager;
        this.priority = null;
        this.manager = manager;
        this.userId = this.manager.getUserId();
        this.game = this.manager.getGame();
        this.saveAllOnRun = true;
    }

    private SessionManager sessionManager;
    private final StatisticsManager manager;
    private final Priority priority;
    private final long userId;
    private final Game game;
    private final boolean saveAllOnRun;

    @Override
    public final void run()
    {
        // Guests have id 0 and are skipped entirely: nothing is flushed, nothing is saved and no
        // cached manager is acquired.
        if (this.userId != 0)
        {
            StatisticsManager statisticsManager;
            if (this.manager != null)
            {
                statisticsManager = this.manager;
            }
            else
            {
                statisticsManager = StatisticsManager.getInstance(this.userId, this.game);
            }

            Collection badges = statisticsManager.flush(this.priority);
            if (!badges.isEmpty())
            {
                Iterator iterator = badges.iterator();

                while (iterator.hasNext())
                {
                    Badge badge = (Badge) iterator.next();
                    Logger.info("Badge awarded: " + badge.getName());
                    (new BadgeNotification(this.sessionManager.context, badge)).show();
                }
            }

            if (this.saveAllOnRun)
            {
                statisticsManager.saveAll();
            }

            // Only a manager obtained from getInstance above is released; a manager passed in by
            // the caller keeps its reference count unchanged.
            if (this.manager == null)
            {
                StatisticsManager.release(statisticsManager);
            }
        }
    }
}
