/*
 * Logs a media player error with its what and extra codes and dismisses the Kongdroid loader.
 * Returning false lets MediaPlayer go on to call its completion listener.
 */
package com.talmelio.android.arcade;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;

import com.talmelio.android.util.Logger;

final class VideoErrorListener implements OnErrorListener {
    private Kongdroid activity;

    VideoErrorListener(Kongdroid activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("MediaPlayer error: " + what + ", " + extra);
        activity.dismissLoader();
        return false;
    }
}
