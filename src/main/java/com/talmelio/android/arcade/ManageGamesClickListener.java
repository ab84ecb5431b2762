/*
 * Click handler that opens the ManageGames filter dialog through showFilterDialog, whatever view
 * was clicked.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

final class ManageGamesClickListener implements OnClickListener {
    private ManageGames games;

    ManageGamesClickListener(ManageGames activity) {
        games = activity;
    }

    @Override
    public final void onClick(View v) {
        games.showFilterDialog();
    }
}
