package com.talmelio.android.arcade.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.talmelio.android.arcade.R;
import com.talmelio.android.concurrent.PausableThreadPoolExecutor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * RemoteImageLoader displays RemoteImages in ImageViews. Images missing from local
 * storage are downloaded asynchronously, so the UI thread is not blocked, and the
 * views are updated once the download completes.
 */
public final class RemoteImageLoader {
    /**
     * Guards pendingImages, which both display and ImageViewUpdater use.
     */
    final Object lock = new Object();

    final Handler handler;
    /**
     * Maps a weak reference to each waiting view onto the image it expects. Weak keys let a
     * discarded view be collected. WeakReference compares by identity, so each display call adds a
     * new key.
     */
    final HashMap pendingImages;
    
    private final PausableThreadPoolExecutor executor;
    
    public RemoteImageLoader() {
        // The Handler binds to the looper of the constructing thread. ImageViewUpdater touches
        // views on that thread.
        this.handler = new Handler();
        this.pendingImages = new HashMap();
        // DiscardPolicy drops rejected downloads silently, and the view keeps its placeholder.
        this.executor = new PausableThreadPoolExecutor(
        	TimeUnit.SECONDS,
        	new LinkedBlockingQueue(),
        	new ThreadPoolExecutor.DiscardPolicy());
    }
    
    public final void pause() {
    	executor.pause();
    }
    public final void resume() {
    	executor.resume();
    }
    /**
     * Display image in an ImageView
     * @param image		The RemoteImage to attach to the view
     * @param view		The view to display the image
     */
    public final void display(RemoteImage image, ImageView view) {
    	synchronized(lock) {
	    	// clear out any existing pending images for this view
	    	for(Iterator entries = this.pendingImages.keySet().iterator(); entries.hasNext();) {
	            WeakReference ref = (WeakReference)entries.next();
	            // Dropping this view's earlier entry keeps a slower, older download from
	            // overwriting the newly requested image.
	            if(ref == null || ref.get() == view) entries.remove();
	        }
	
	    	// disassociate the current drawable from this view
	    	// in case someone else is holding a reference to it
			Drawable oldDrawable = view.getDrawable();
			// Detaching the callback stops the old drawable from invalidating this view while
			// something else still holds it.
			if(oldDrawable != null) oldDrawable.setCallback(null);
			
	    	if(!image.isCached()) {
	            // The placeholder stays until ImageViewUpdater sets the downloaded image.
	            view.setImageResource(image.getPlaceholderResId());
	            pendingImages.put(new WeakReference(view), image);
	    		executor.execute(new ImageDownloadTask(this, image));
	    	} else {
	    		// Cached images are decoded here on the calling thread.
	    		Drawable d = image.loadDrawable();
	    		if(d != null) {
	        		setDrawableAndTag(view, d, image.getRecycler());
	        	} else {
	        		view.setImageResource(image.getPlaceholderResId());
	        	}
	    	}
    	}
	}
	
	/**
	 * Helper method for assigning a Drawable to a view, and tagging it with its
	 * ImageRecycler.
	 * @param view			The view to contain the drawable
	 * @param drawable		The drawable to draw
	 * @param recycler		The ImageRecycler that should be used to clean up the bitmap
	 *                      once it is disassociated from the ImageView
	 */
    static void setDrawableAndTag(ImageView view, Drawable drawable, ImageRecycler recycler) {
        if(drawable != null) {
	    	view.setImageDrawable(drawable);
	    	// The tag records how to recycle this drawable once it is replaced. A null drawable
	    	// changes nothing.
	    	if(recycler != null) view.setTag(R.id.tag_recycler, recycler);
        }
    }
}
