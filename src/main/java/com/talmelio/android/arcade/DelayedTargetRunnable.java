/*
 * Runnable that, when run, asks the activity held by its DelayedPostListener to launch the next
 * screen.
 */
package com.talmelio.android.arcade;

/**
 * Helper class for delayed execution.
 * 
 * @internal
 */
final class DelayedTargetRunnable implements Runnable {

    private DelayedPostListener target;

    DelayedTargetRunnable(DelayedPostListener target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.activity.launchNextScreen();
    }
    
}
