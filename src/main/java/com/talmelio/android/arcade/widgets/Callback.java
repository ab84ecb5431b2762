package com.talmelio.android.arcade.widgets;

/** Listener that fires an action when complete */
public interface Callback {
    /**
     * Called once the action completes; no result is passed.
     */
    public void onFinished();
}
