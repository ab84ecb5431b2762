package com.talmelio.android.arcade;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.HeaderViewListAdapter;

import com.talmelio.android.arcade.widgets.RowAdapterWrapper;

/**
 * Shows the progress view while a list animation runs and tidies up afterwards.
 */
final class OverlayAnimationListener implements AnimationListener {
    private ManageGames games;
    private final int topPadding;

    public OverlayAnimationListener(ManageGames activity) {
        // Uses no top padding.
        this(activity, 0);
    }

    public OverlayAnimationListener(ManageGames activity, int padding) {
        this.games = activity;
        this.topPadding = padding;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Padding is set before the view is made visible.
        games.progressView.setPadding(0, topPadding, 0, 0);
        games.progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Clears row animation 0 and the animations on the featured game, Show More button and
        // list, so the next change starts from rest.
        games.progressView.setVisibility(View.GONE);
        ((RowAdapterWrapper) ((HeaderViewListAdapter) games.getListView()
                .getAdapter()).getWrappedAdapter()).setRowAnimation(0);
        games.featuredContainer.clearAnimation();
        games.showMoreButton.clearAnimation();
        games.getListView().clearAnimation();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
