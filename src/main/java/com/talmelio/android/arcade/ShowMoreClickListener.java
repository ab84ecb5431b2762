/*
 * Advances the ManageGames filter index by one and reloads with false, then records a ShowMore
 * event with the current category and search terms.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

final class ShowMoreClickListener implements OnClickListener {
    private ManageGames games;

    ShowMoreClickListener(ManageGames activity) {
        games = activity;
    }

    @Override
    public final void onClick(View v) {
        games.filterIndex++;
        games.reloadGames(false);
        ((ArcadeApplication) games.getApplication()).trackEvent("ManageGames",
                "ShowMore", games.category, games.searchTerms);
    }
}
