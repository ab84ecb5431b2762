/*
 * Makes a TextView that, when created from XML attributes, applies the custom typeface named in
 * textViewAttrs by looking it up through ArcadeApplication. The context-only constructor skips the
 * font lookup entirely. A missing font name or an unknown font only logs a warning and leaves the
 * default typeface in place.
 */
package com.talmelio.android.arcade.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.talmelio.android.arcade.ArcadeApplication;
import com.talmelio.android.arcade.AttributeIds;
import com.talmelio.android.util.Logger;

/** Custom TextView with added font support */
public class TextView extends android.widget.TextView {
    
    /**
     * No attributes are available here, so no custom font is applied.
     */
    public TextView(Context context) {
        super(context);
    }
    
    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }
    
    public TextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        applyFont(context, attrs);
    }
    
    private void applyFont(Context context, AttributeSet attrs) {
        ArcadeApplication app = (ArcadeApplication) context.getApplicationContext();
        TypedArray array = context.obtainStyledAttributes(attrs, AttributeIds.textViewAttrs);
        // Index 3 of textViewAttrs holds the font name.
        String font = array.getString(3);
        if (font != null) {
            Typeface typeface = app.getTypeface(font);
            if (typeface != null) {
                setTypeface(typeface);
            } else {
                Logger.warn("Custom TextView [" + getId() + "] used with font " + font + 
                                ", but font file was not found");
            }
        } else {
            // A warning is logged even when the view simply has no font set in XML.
            Logger.warn("Custom TextView [" + getId() + "] used but font was not defined");
        }
        // Recycled only after the font name has been read, since the TypedArray must not be used
        // after recycle.
        array.recycle();
    }

}
