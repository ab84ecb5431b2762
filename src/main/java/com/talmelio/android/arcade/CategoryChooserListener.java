/*
 * Handles a pick in the category dialog. It records the chosen category with the application's
 * event tracker, switches ManageGames to that category and plays the gamelist_state_change
 * animation on the list.
 */
package com.talmelio.android.arcade;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class CategoryChooserListener implements OnClickListener {
    private ManageGames games;
    private String[] categories;

    CategoryChooserListener(ManageGames activity, String[] items) {
        games = activity;
        categories = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((ArcadeApplication) games.getApplication()).trackEvent("ManageGames",
                "ChangeCategory", categories[which]);

        // The search is cleared with false before the category is set with true, so only the
        // second call asks ManageGames for whatever that flag triggers.
        games.changeSearch(null, false);
        games.changeCategory(categories[which], true);
        View list = games.getListView();
        Animation animation = AnimationUtils.loadAnimation(games
                .getApplicationContext(), R.anim.gamelist_state_change);
        // This listener shows the progress view while the animation runs and clears the list animations
        // when it ends.
        animation.setAnimationListener(new OverlayAnimationListener(games));
        list.startAnimation(animation);
    }
}
