/*
 * Game featured image with inner shadow, cached as featured_image in the game's id folder under
 * the game cache directory.
 */
package com.talmelio.android.arcade.image;

import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.util.FileUtils;

public final class FeaturedImage extends InnerShadowImage {

    public FeaturedImage(Game g) {
        super(g.getFeaturedImageUrl(), FileUtils.getGameCacheDir() + "/" + g.getId() + "/featured_image", R.drawable.downloading_featured_icon);
    }
}
