/*
 * On an action, posts a DelayedTargetRunnable that wraps this listener to the Kongdroid handler,
 * to run 100 milliseconds later.
 */
package com.talmelio.android.arcade;

import com.talmelio.android.arcade.widgets.ActionListener;

final class DelayedPostListener implements ActionListener {
    final Kongdroid activity;

    DelayedPostListener(Kongdroid activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        activity.handler.postDelayed(new DelayedTargetRunnable(this), 100L);
    }
}
