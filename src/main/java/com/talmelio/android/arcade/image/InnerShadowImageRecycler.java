package com.talmelio.android.arcade.image;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.talmelio.android.util.Logger;

/**
 * A variant of ImageRecycler which cycles drawable objects with two layers,
 * the second of which is the InnerShadowImage drop shadow mask
 */

public final class InnerShadowImageRecycler extends ImageRecycler {
    /**
     * The shared instance lives in InnerShadowImage.
     */
    protected InnerShadowImageRecycler() { }
    
    @Override
    public final void recycle(Drawable drawable) {
        if(drawable instanceof LayerDrawable) {
            LayerDrawable layered = (LayerDrawable)drawable;
            // Only layer 0, the downloaded bitmap, is recycled. Layer 1, the shadow resource, is
            // left alone.
            if(layered.getNumberOfLayers() == 2) RemoteImage.defaultRecycler.recycle(layered.getDrawable(0));
            else Logger.warn("InnerShadowImageRecycler: expecting two layers - not recycling: " + drawable);
        } else Logger.warn("InnerShadowImageRecycler: expecting LayerDrawable - not recycling: " + drawable);
    }
}
