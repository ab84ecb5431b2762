package com.talmelio.android.arcade.image;

import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

/**
* Specialized task which updates any ImageView instances assigned to receive
* a downloaded image.
*/
final class ImageViewUpdater implements Runnable {
    private final RemoteImage image;
    private RemoteImageLoader loader;
    
    public ImageViewUpdater(RemoteImageLoader loader, RemoteImage image) {
    	this.loader = loader;
        this.image = image;
    }
    
    /**
     * Performs the copy of the bitmaps from the RemoteImage to the ImageViews.
     */
    @Override
    public final void run() {
        // Runs on the handler's thread. Holding the loader's lock keeps display from changing
        // pendingImages during the loop.
        synchronized(loader.lock) {
            for(Map.Entry entry : (Set<Map.Entry>) loader.pendingImages.entrySet()) {
                // Compared by identity, so every view still waiting on this image receives it.
                if(entry.getValue() == image) {
                    // The view may already have been garbage-collected, and then it is skipped.
                    ImageView view = (ImageView)((WeakReference)entry.getKey()).get();
                    if(view != null) RemoteImageLoader.setDrawableAndTag(view, image.loadDrawable(), image.getRecycler());
                }
            }
        }
    }
}
