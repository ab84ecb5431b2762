package com.talmelio.android.arcade.image;

import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.util.FileUtils;

/**
 * This class is used to abstract game icon images.
 */
public final class GameIconImage extends InnerShadowImage {

	public GameIconImage(Game g) {
		// Stored next to the featured image, in the same game-id folder.
		super(g.getIconUrl(), FileUtils.getGameCacheDir() + "/" + g.getId() + "/icon", R.drawable.downloading_icon); 
	}
}
