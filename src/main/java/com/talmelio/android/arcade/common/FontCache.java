package com.talmelio.android.arcade.common;

import android.content.Context;
import android.graphics.Typeface;

import com.talmelio.android.util.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * FontCache loads every font in the "fonts" asset folder and keeps them by
 * file name.
 */
public final class FontCache {

	/** A map of all the fonts in this cache. */
	private final Map typefaces;

	/**
	 * Constructs and initializes a new font cache.
	 * 
	 * @param context
	 *            the context used for loading font data
	 */
	public FontCache(Context context) {
		this.typefaces = new ConcurrentHashMap();

		// Starting with an empty array means a failed asset listing leaves an empty cache, and the
		// loop below simply does nothing.
		String[] fonts = {};
		try {
			fonts = context.getAssets().list("fonts");
		} catch (IOException e) {
			Logger.infoWithThrowable("IOException while retrieving font list", e);
		}

		for (String font : fonts) {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + font);
			// Keys are the bare file names without the fonts/ prefix.
			typefaces.put(font, typeface);
		}
	}

	/**
	 * Retrieves a typeface from the cache.
	 * 
	 * @param name
	 *            the filename of the typeface
	 * @return the requested typeface, or null if no such name exists
	 */
	public final Typeface getTypeface(String name) {
		// ConcurrentHashMap throws NullPointerException for a null name instead of returning null.
		return (Typeface) typefaces.get(name);
	}
}
