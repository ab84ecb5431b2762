/*
 * Runnable that shows the fallback image on the Kongdroid activity, reached through the
 * SurfaceCallback it was created with.
 */
package com.talmelio.android.arcade;

final class RetrySurfaceRunnable implements Runnable {
    private SurfaceCallback callback;

    RetrySurfaceRunnable(SurfaceCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.activity.showFallbackImage();
    }
}
