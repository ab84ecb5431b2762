package com.talmelio.android.arcade.widgets;

import android.content.Context;
import android.util.AttributeSet;

/** Tab to use as a radio button switcher in a TabGroup */
public class Tab extends android.widget.RadioButton {
	
	public Tab(Context context, AttributeSet attributeSet, 
			int defaultStyle) {
		super(context, attributeSet, defaultStyle);		
	}

	public Tab(Context context, AttributeSet attributeSet) {
		// Uses the plain button style, so tabs look like buttons while keeping radio button
		// checking behavior.
		this(context, attributeSet, android.R.attr.buttonStyle);
	}

	public Tab(Context context) {
		super(context);
	}

}
