/*
 * Makes a LinearLayout that inflates the layout named by the first viewWrapperAttrs attribute into
 * itself as children.
 */
package com.talmelio.android.arcade.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.talmelio.android.arcade.AttributeIds;

public class ViewWrapper extends LinearLayout {

    public ViewWrapper(Context context, AttributeSet attributeSet) {
        // Only the context goes to LinearLayout, so LinearLayout does not read its own XML
        // attributes from attributeSet.
        super(context);
        TypedArray a = context.obtainStyledAttributes(attributeSet, AttributeIds.viewWrapperAttrs);
        int id = a.getResourceId(0, -1);
        // A missing attribute yields -1, so nothing is inflated.
        if (id > 0) {
            LayoutInflater factory = LayoutInflater.from(context);
            factory.inflate(id, this, true);
        }
        a.recycle();
    }

}
