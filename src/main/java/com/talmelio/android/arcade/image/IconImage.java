package com.talmelio.android.arcade.image;

import com.talmelio.android.arcade.R;
import com.talmelio.android.util.FileUtils;

/**
 * A RemoteImage for an icon, stored as "icon" in a folder named after the
 * game id under the icon cache directory.
 */
public final class IconImage extends RemoteImage {

	public IconImage(String gameId, String iconUrl) {
		// For gameId "42", the path is the icon cache dir followed by /42/icon.
		super(iconUrl, FileUtils.getIconCacheDir() + "/" + gameId + "/" + "icon", R.drawable.downloading_icon);
	}
}
