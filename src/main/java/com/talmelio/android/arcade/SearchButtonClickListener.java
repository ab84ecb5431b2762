/*
 * Search button handler that builds a new search dialog from ManageGames on every click and hands
 * it to DialogUtils.showDialog.
 */
package com.talmelio.android.arcade;

import android.view.View;

import com.talmelio.android.util.DialogUtils;

final class SearchButtonClickListener implements View.OnClickListener {

    private ManageGames games;

    SearchButtonClickListener(ManageGames gamesActivity) {
        games = gamesActivity;
    }

    @Override
    public final void onClick(View view) {
        DialogUtils.showDialog(games, games.createSearchDialog());
    }

}
