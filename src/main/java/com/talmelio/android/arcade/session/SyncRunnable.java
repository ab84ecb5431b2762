/*
 * Calls UserGameData.flushToDatabase on whichever thread runs it, so that work can be moved to a
 * background thread.
 */
package com.talmelio.android.arcade.session;

final class SyncRunnable implements Runnable
{

    private UserGameData userGameData;

    SyncRunnable(final UserGameData userGameData)
    {
        this.userGameData = userGameData;
    }

    @Override
    public final void run()
    {
        this.userGameData.flushToDatabase();
    }
}
