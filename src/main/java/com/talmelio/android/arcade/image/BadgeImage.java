/*
 * Builds a badge token by decoding the cached badge picture through RemoteImage, then drawing it
 * into a fresh bitmap sized to the shared border bitmap with the border painted on top. Unearned
 * badges use a zero-saturation color filter on the one paint, so both picture and border come out
 * grey. It returns null when the base load yields no bitmap.
 */
package com.talmelio.android.arcade.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.badges.Badge;
import com.talmelio.android.util.FileUtils;

/**
 * A badge image drawn inside the badge border.  Badges that have not been
 * earned are drawn desaturated.
 */
public final class BadgeImage extends RemoteImage {
    private static final Bitmap border = FileUtils.getBitmap(R.drawable.badge_border_earned);
    
    private final boolean earned;
    
    public BadgeImage(Badge badge, boolean earned) {
        super(badge.getImageUrl(), badge.getBadgeUrl(), R.drawable.downloading_badge);
        this.earned = earned;
    }
    
    @Override
    public final Drawable loadDrawable() {
        BitmapDrawable base = (BitmapDrawable)super.loadDrawable();
        BitmapDrawable rendered = null;
        if(base != null) {
            if(base.getBitmap() != null) {
	            Paint paint = new Paint();
	            if(!earned) {
	                ColorMatrix cm = new ColorMatrix();
	                cm.setSaturation(0f);
	                paint.setColorFilter(new ColorMatrixColorFilter(cm));
	            }
	            
	            Bitmap token = Bitmap.createBitmap(border.getWidth(), border.getHeight(), Bitmap.Config.ARGB_4444);
	            Canvas canvas = new Canvas(token);
	            // For a 100x100 border the picture is scaled to 88x88 and drawn at (100-88)/2 = 6,
	            // leaving a 6-pixel margin on every side.
	            Bitmap badgePicture = Bitmap.createScaledBitmap(base.getBitmap(), border.getWidth() - 12, border.getHeight() - 12, true);
	            canvas.drawBitmap(badgePicture, (token.getWidth() - badgePicture.getWidth()) / 2f, (token.getHeight() - badgePicture.getHeight()) / 2f, paint);
	            canvas.drawBitmap(border, 0, 0, paint);
	            // The scaled copy is drawn into the token, so it can be recycled at once.
	            badgePicture.recycle();
	            
	            rendered = new BitmapDrawable(token);
            }
        }
        return rendered;
    }
}
