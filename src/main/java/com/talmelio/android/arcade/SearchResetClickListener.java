/*
 * Click handler that clears the ManageGames search by passing a null term with the flag set to
 * true.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

final class SearchResetClickListener implements OnClickListener {
    private ManageGames games;

    SearchResetClickListener(ManageGames activity) {
        games = activity;
    }

    @Override
    public final void onClick(View v) {
        games.changeSearch(null, true);
    }
}
