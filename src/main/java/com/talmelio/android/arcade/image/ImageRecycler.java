package com.talmelio.android.arcade.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talmelio.android.util.Logger;

/**
 * ImageRecycler releases the bitmaps held by drawables that are no longer
 * displayed.
 */
public class ImageRecycler {
    /**
     * The default implementation is to call bitmap.recycle();
     * @param drawable
     */
    public void recycle(Drawable drawable) {
        // Only a BitmapDrawable's bitmap is recycled. A recycled bitmap can no longer be drawn, so
        // call this only for drawables that are no longer shown.
        if(drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            if(bitmap != null) bitmap.recycle();
        } else Logger.warn("RemoteImageRecycler: expecting BitmapDrawable - not recycling: " + drawable);
    }
}
