package com.talmelio.android.arcade.image;

/**
 * ImageDownloadTask is a Runnable to download an image on a worker thread.  If the image
 * is downloaded successfully, then the ImageViewUpdater is invoked to refresh
 * the views on the UI thread.
 */
final class ImageDownloadTask implements Runnable {
    private RemoteImage image;
    private RemoteImageLoader loader;
    
    public ImageDownloadTask(RemoteImageLoader loader, RemoteImage image) {
    	this.loader = loader;
        this.image = image;
    }
    
    /**
     * Downloads the image, and upon success refreshes the UI.
     */
    @Override
    public final void run() {
        // The download runs on a pool thread and the view update is posted to the handler thread.
        // On failure nothing is posted, and views keep their placeholder.
        if(image.download()) loader.handler.post(new ImageViewUpdater(loader, image));
    }
}
