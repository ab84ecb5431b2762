/*
 * Sends a synthetic tap to the game web view. It builds a down event and an up event one pixel
 * inside the top-left corner of the game's screen rectangle, which is computed from the current
 * display metrics.
 */
package com.talmelio.android.arcade;

import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.talmelio.android.util.Logger;

final class SimulateClickRunnable implements Runnable {
    private DisplayGame activity;

    SimulateClickRunnable(DisplayGame activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Rect rect = activity.game.getScreenRect(metrics);
        // For a rectangle with left 0 and top 50, the tap lands at 1,51.
        int downX = rect.left + 1;
        int downY = rect.top + 1;
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, downX,
                downY, 0);
        // The up event copies the down event's time and position, so the pair forms a tap with no
        // movement or duration.
        MotionEvent up = MotionEvent.obtain(down);
        up.setAction(MotionEvent.ACTION_UP);
        Logger.info("Simulating click at " + downX + "," + downY);

        // The events are built and logged even without a web view; they are dispatched only when
        // one exists.
        if (activity.gameWebView != null) {
            activity.gameWebView.dispatchTouchEvent(down);
            activity.gameWebView.dispatchTouchEvent(up);
        }
    }
}
