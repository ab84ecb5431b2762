/*
 * Orders statistic records oldest lastUpdated first; records never sent or updated keep the epoch
 * date, so they sort before all others.
 */
package com.talmelio.android.arcade.statistics;

import java.util.Comparator;

/**
 * Comparator that compares StatisticRecord based on last updated
 * time.
 */
public final class RecordComparator implements Comparator
{

    @Override
    public final int compare(Object o1, Object o2)
    {
        StatisticRecord record1 = (StatisticRecord) o1;
        StatisticRecord record2 = (StatisticRecord) o2;
        return record1.getLastUpdated().compareTo(record2.getLastUpdated());
    }
    
}
