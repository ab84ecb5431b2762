/*
 * Defines how a statistic's values combine, and the starting value each type needs so that the
 * first real value counts as an improvement.
 */
package com.talmelio.android.arcade.statistics;

/**
 * Different stat types handle updates to the StatisticRecord in
 * different ways.  This enum lets us easily customize the behavior
 * based on the type of the incoming data.
 */
public enum StatType
{
    // Higher values are better
    MAX, 
    // Lower values are better
    MIN,  
    // New values overwrite the old every time
    REPLACE, 
    // New values are added to the old
    ADD;

    /**
     * Initial current and last sent value of a new record of this type.
     */
    public final long getDefaultValue()
    {
        long defaultValue = 0;
        switch (this)
        {
            case MAX:
                defaultValue = 0;
                break;
            case MIN:
                // Starting at Long.MAX_VALUE means any first MIN submission, e.g. 4500, is smaller
                // and therefore accepted.
                defaultValue = Long.MAX_VALUE;
                break;
            case REPLACE:
                defaultValue = 0;
                break;
            case ADD:
                defaultValue = 0;
                break;
            default:
                defaultValue = 0;
                break;
        }

        return defaultValue;
    }
    
    public static StatType parse(String statTypeName)
    {
        // Upper-casing lets "max" and "Max" both parse; a name outside the four constants throws
        // IllegalArgumentException from valueOf.
        return StatType.valueOf(statTypeName.toUpperCase());
    }
}
