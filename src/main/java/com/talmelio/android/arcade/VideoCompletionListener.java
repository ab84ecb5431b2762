/*
 * When the preloader video completes, posts a PreloaderRunnable to the Kongdroid handler 100
 * milliseconds later, which marks the loader finished and checks readiness.
 */
package com.talmelio.android.arcade;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

final class VideoCompletionListener implements OnCompletionListener {
    private Kongdroid activity;

    VideoCompletionListener(Kongdroid activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        activity.handler.postDelayed(new PreloaderRunnable(activity), 100L);
    }
}
