/*
 * Four time frames whose declaration order fixes their ordinal values.
 */
package com.talmelio.android.arcade;

enum TimeFrame {
    TODAY,
    WEEKLY,
    LIFETIME,
    FRIENDS;
}
