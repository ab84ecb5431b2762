/*
 * Runnable that shows the logo view on the Kongdroid activity. It loads the fade_in animation,
 * attaches it to the view and then makes the view visible, looking the view up again on every run.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class FadeInLogoRunnable implements Runnable {
    private Kongdroid activity;

    FadeInLogoRunnable(Kongdroid activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Animation fade = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        activity.findViewById(R.id.talmelio_logo).setAnimation(fade);
        activity.findViewById(R.id.talmelio_logo).setVisibility(
                View.VISIBLE);
    }
}
