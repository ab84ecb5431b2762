/*
 * Pairs one cached StatisticsManager with a count of its current users. getInstance calls acquire
 * on every lookup and release decrements the count, so the cache entry stays until every acquire
 * has a matching release.
 */
package com.talmelio.android.arcade.session;

final class ManagerHolder
{

    public ManagerHolder(StatisticsManager manager)
    {
        this.manager = manager;
        this.refCount = 0;
    }

    private final StatisticsManager manager;
    private int refCount;

    /**
     * Increments the ref count and returns the manager. It has to be
     * released after we finish our operation.
     */
    public final StatisticsManager acquire()
    {
        ++this.refCount;
        return this.manager;
    }

    /**
     * Decrements the ref count. Returns true once it reaches 0, then
     * this object should be removed from instances.
     */
    public final boolean release()
    {
        --this.refCount;
        return (this.refCount <= 0);
    }
}
