/*
 * Holds arrays of custom attribute resource ids for the Arcade widgets. When such an array is
 * passed to obtainStyledAttributes, index i of the result refers to entry i of the array, so the
 * order of entries matters.
 */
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
	
    public static final int[] viewWrapperAttrs = {
    	R.attr.wrappedLayout
    };
    public static final int[] podViewAttrs = {
    	R.attr.itemsPerPage
    };
    public static final int[] radioButtonAttrs = {
    	R.attr.checkedFontName,
    	R.attr.uncheckedFontName
    };
    public static final int[] textViewAttrs = {
    	R.attr.fontShadowColor,
    	R.attr.fontShadowRadius,
    	R.attr.fontOutline,
    	R.attr.fontFamilyName
    };
    
    static {
    	// The two private arrays are filled when the class is first initialized, after the field
    	// initializers above have run.
    	ratingAttrs = new int[] {R.attr.ratingStars};
    	rangeAttrs = new int[] {R.attr.rangeMin, R.attr.rangeMax, R.attr.rangeStep, R.attr.rangeValue, R.attr.rangeLabel};
    }
    
}
