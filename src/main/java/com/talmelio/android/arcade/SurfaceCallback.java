/*
 * When the preloader surface is created, starts the preloader video unless a player already exists
 * or the fallback image is already shown. If playPreloaderVideo returns false, a
 * RetrySurfaceRunnable posted 1 millisecond later shows the fallback image instead.
 */
package com.talmelio.android.arcade;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
    final Kongdroid activity;

    SurfaceCallback(Kongdroid activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if (activity.preloaderPlayer == null && !activity.fallbackShown) {
            if (!activity.playPreloaderVideo(holder)) {
                activity.handler.postDelayed(new RetrySurfaceRunnable(this), 1L);
            }
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
