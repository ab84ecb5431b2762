/*
 * Click handler for the category box; it builds a new category dialog from ManageGames on every
 * click and hands it to DialogUtils.showDialog.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

import com.talmelio.android.util.DialogUtils;

/**
 * Builds the category dialog fresh on every click and hands it to DialogUtils to show.
 */
final class CategoryBoxClickListener implements OnClickListener {
    private ManageGames games;

    CategoryBoxClickListener(ManageGames activity) {
        games = activity;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.showDialog(games, games.createCategoryDialog());
    }
}
