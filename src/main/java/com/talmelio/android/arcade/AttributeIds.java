package com.talmelio.android.arcade;

/**
 * Attributes used by custom widgets in the Arcade application
 *
 * {@hide}
 */
public final class AttributeIds {
	
	private static int[] emptyIdsA = new int[0];
	private static int[] emptyIdsB = new int[0];
	private static int[] emptyIdsC = new int[0];
	private static int[] ratingAttrs;
	private static int[] emptyIdsD = new int[0];
	private static int[] emptyIdsE = new int[0];
	private static int[] emptyIdsF = new int[0];
	private static int[] rangeAttrs;
	
    public static final int[] singleAttrs = {
    	2130771979
    };
    public static final int[] iconAttrs = {
    	2130771972
    };
    public static final int[] pairAttrs = {
    	2130771980,
    	2130771981
    };
    public static final int[] quadAttrs = {
    	2130771968,
    	2130771969,
    	2130771970,
    	2130771971
    };
    
    static {
    	ratingAttrs = new int[] {2130771978};
    	rangeAttrs = new int[] {2130771973, 2130771974, 2130771975, 2130771976, 2130771977};
    }
    
}
