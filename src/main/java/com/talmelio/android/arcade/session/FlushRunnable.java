/*
 * Runs StatisticsManager.saveAll on whatever thread executes it; flushAsync starts it on a new
 * thread so the database writes leave the caller's thread.
 */
package com.talmelio.android.arcade.session;

final class FlushRunnable implements Runnable
{

    private StatisticsManager statisticsManager;

    FlushRunnable(final StatisticsManager statisticsManager)
    {
        this.statisticsManager = statisticsManager;
    }

    @Override
    public final void run()
    {
        this.statisticsManager.saveAll();
    }
}
