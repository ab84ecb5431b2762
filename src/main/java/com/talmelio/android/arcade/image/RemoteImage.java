package com.talmelio.android.arcade.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Strings;

/**
 * RemoteImage is a helper class to handle an image's lifecycle (download, in-memory bitmap
 * generation, local storage cache).
 */
public abstract class RemoteImage {
	
    /**
     * This default recycler just recycles a BitmapDrawable's bitmap
     */
    protected final static ImageRecycler defaultRecycler = new ImageRecycler();

    private String sourceUrl;
    private String localPath;
    private int placeholderResId;
    
    // If this is set to 0, then load without any resizing.  Otherwise, scale to fit
    // the specified dimensions.  This might not reproduce the right aspect ratio.
    private int width = 0;
    /**
     * A zero in either dimension disables scaling. Both must be nonzero to scale.
     */
    private int height = 0;
    
    public RemoteImage(String url, String localPath, int placeholderId) {
        this.sourceUrl = url;
        this.localPath = localPath;
        this.placeholderResId = placeholderId;
    }
    
    public final int getPlaceholderResId() { return this.placeholderResId; }
    
    /**
     * Check if the remote image is cached on the local storage.
     */
    public final boolean isCached() {
        return FileUtils.exists(this.localPath);
    }
    
    /**
     * Download the image binary to the local storage.
     * 
     * @return success - Whether or not the image was downloaded / updated successfully.  Note
     *                   that failure can either occur because no image was available, or due to
     *                   an error.
     */
    public final boolean download() {
        boolean success;
        // An existing file is never downloaded again.
        if(FileUtils.exists(localPath)) success = true;
        else {
            // A blank URL fails without touching storage.
            if(Strings.isBlank(this.sourceUrl)) {
                success = false;
            } else {
                // Download to a temporary path and use rename to avoid having multiple threads
                // stomping on each other
                String tempPath = localPath + ".tmp";
                // Parent folders must exist before the temporary file can be written.
                FileUtils.createParentDirs(localPath);
                if(FileUtils.download(sourceUrl, tempPath).isSuccess()) {
                    // The file appears under localPath only once complete, so isCached never sees
                    // a partial file.
                    success = FileUtils.rename(tempPath, localPath);
                } else {
                    // Removes any partial temporary file.
                    FileUtils.delete(tempPath);
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Load the image's binary from local storage.  This method should not be
     * called in the main UI thread, as it performs flash IO.
     */
    public Drawable loadDrawable() {
        String loadPath = localPath;
        if(FileUtils.exists(loadPath)) {
            Bitmap loaded = null;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inDither = false;
            // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. A 100x100 image takes
            // 20000 bytes.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inInputShareable = true;
            // Lets the system free pixel memory and decode again from the file when needed.
            opt.inPurgeable = true;
            
            // Two attempts. After an OutOfMemoryError the code runs gc and retries once, and a
            // second failure returns null.
            for (int i = 0; i < 2; ++i) {
                try {
                    loaded = BitmapFactory.decodeFile(loadPath, opt);
                    if(loaded != null) {
                        if (width != 0 && height != 0) {
                            Bitmap scaled = Bitmap.createScaledBitmap(loaded, width, height, true);
                            // The unscaled original is freed at once. Scaling to width by height
                            // does not keep the aspect ratio.
                            loaded.recycle();
                            loaded = scaled;
                        }
                        return new BitmapDrawable(loaded);
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    Logger.logNativeMemory("Out of memory while decoding image!");
                }
            }
        }
        // Null when the file is missing, cannot be decoded, or memory runs out twice.
        return null;
    }
    
    /**
     * @return the bitmap recycler to be used to clean up this drawable
     */
    public ImageRecycler getRecycler() {
        // No recycler by default, so setDrawableAndTag sets no tag.
        return null;
    }
}
