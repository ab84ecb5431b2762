package com.talmelio.android.arcade;

import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.talmelio.android.util.Logger;

/**
 * Sends a tap to the game's web view.
 */
final class SimulateClickRunnable implements Runnable {
    private DisplayGame game;

    SimulateClickRunnable(DisplayGame activity) {
        this.game = activity;
    }

    @Override
    public final void run() {
        DisplayMetrics metrics = new DisplayMetrics();
        game.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Rect rect = game.game.getScreenRect(metrics);
        // Taps one pixel inside the top-left corner of the game's screen rectangle.
        int downX = rect.left + 1;
        int downY = rect.top + 1;
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, downX,
                downY, 0);
        // The up event copies the down event's times and position; only the action changes.
        MotionEvent up = MotionEvent.obtain(down);
        up.setAction(MotionEvent.ACTION_UP);
        Logger.info("Simulating click at " + downX + "," + downY);

        // If the web view is gone, nothing is sent.
        if (game.gameWebView != null) {
            game.gameWebView.dispatchTouchEvent(down);
            game.gameWebView.dispatchTouchEvent(up);
        }
    }
}
