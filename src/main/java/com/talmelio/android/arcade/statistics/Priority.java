/*
 * Maps each priority to how long a record must wait after its last update before it is due, and
 * caps how many records one priority-limited flush sends.
 */
package com.talmelio.android.arcade.statistics;

/**
 * Determines submission priority for Statistic Records.  Higher
 * priority records will be submitted to the server faster.
 */
public enum Priority
{
    LOW, MEDIUM, HIGH, CRITICAL;
    
    public final int getTimeoutMillis()
    {
        // Example: a HIGH record updated 10 s ago is not yet due; at 15 s it is.
        int timeout = 120 * 1000;
        switch (this)
        {
            case LOW:
                timeout = 120 * 1000;
                break;
            case MEDIUM:
                timeout = 30 * 1000;
                break;
            case HIGH:
                timeout = 15 * 1000;
                break;
            case CRITICAL:
                timeout = 5 * 1000;
                break;
            default:
                break;
        }
    
        return timeout;
    }
    
    public final int getLimit()
    {
        // The cap is 10 for every priority; a flush with a null priority does not apply it.
        return 10;
    }

}
