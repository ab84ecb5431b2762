package com.talmelio.android.arcade.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.talmelio.android.arcade.R;
import com.talmelio.android.util.FileUtils;

/**
 * A RemoteImage which is drawn with an inner shadow layer on top of the
 * loaded bitmap.
 */
public class InnerShadowImage extends RemoteImage {

	/**
	 * One recycler instance is shared by all inner-shadow images.
	 */
	private static InnerShadowImageRecycler recycler = new InnerShadowImageRecycler();
    
	public InnerShadowImage(String url, String localPath, int placeholderId) {
		super(url, localPath, placeholderId);
	}	    

	/**
	 * This implementation adds one layer to the base bitmap
	 */
	@Override
	public final Drawable loadDrawable() {
	    // The cast expects the base loader to return a BitmapDrawable or null.
	    BitmapDrawable base = (BitmapDrawable)super.loadDrawable();
        if(base != null && base.getBitmap() != null) {
            Drawable shadow = FileUtils.getDrawable(R.drawable.innershadow);
            // The shadow is sized to the bitmap's pixel size so it covers the whole image.
            shadow.setBounds(0, 0, base.getBitmap().getWidth(), base.getBitmap().getHeight());
            
            // Layer order matters. The bitmap is layer 0 and the shadow draws on top.
            // InnerShadowImageRecycler recycles only layer 0.
            return new LayerDrawable(new Drawable[] { base, shadow });
        } else return null;
	}
	
    /**
     * This implementation uses a two-layer recycler
     */
    @Override
    public final ImageRecycler getRecycler() { return recycler; }
    
}
