package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

import com.talmelio.android.util.DialogUtils;

/**
 * Builds the share dialog fresh on every click and hands it to DialogUtils to show.
 */
final class ManageGamesShareListener implements OnClickListener {
    private ManageGames games;

    ManageGamesShareListener(ManageGames activity) {
        games = activity;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.showDialog(games, games.createCategoryDialog());
    }
}
