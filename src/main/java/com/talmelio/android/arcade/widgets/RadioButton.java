/*
 * Makes a radio button whose typeface follows its checked state: the checked and unchecked font
 * names come from XML and are resolved through ArcadeApplication. applyFont runs at the end of
 * construction and after every setChecked. When no font name is set for the current state, the
 * platform default typeface is used, bold when checked and normal otherwise.
 */
package com.talmelio.android.arcade.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.talmelio.android.arcade.AttributeIds;
import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.util.Logger;

/** Custom radio button with added font support */
public class RadioButton extends android.widget.RadioButton {
    
    private String defaultFontName;
    private String checkedFontName;
    
    public RadioButton(Context context) {
        this(context, null);
    }
    
    public RadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }
    
    public RadioButton(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        TypedArray array = getContext().obtainStyledAttributes(attrs, AttributeIds.radioButtonAttrs);
        // Index 1 of radioButtonAttrs holds the unchecked font and index 0 the checked font;
        // either may be null.
        defaultFontName = array.getString(1);
        checkedFontName = array.getString(0);
        array.recycle();
        applyFont();
    }
    
    @Override
    public void setChecked(boolean checked) {
        // The super call comes first so that isChecked inside applyFont already reports the new
        // state. When the superclass constructor calls setChecked, both font names are still null,
        // so the bold or normal fallback applies until the constructor calls applyFont itself.
        super.setChecked(checked);
        applyFont();
    }
    
    private void applyFont() {
        String font = isChecked() ? checkedFontName : defaultFontName;
        ArcadeApplication app = (ArcadeApplication) getContext().getApplicationContext();
        if (font != null) {
            Typeface typeface = app.getTypeface(font);
            if (typeface != null) {
                setTypeface(typeface);
            } else {
                // When the font cannot be found, only a warning is logged and the current typeface
                // stays.
                Logger.warn("Custom RadioButton [" + getId() + "] used with font " + font + 
                                ", but font file was not found");
            }
        } else {
            setTypeface(null, isChecked() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

}
