/*
 * Maps the sort radio buttons to ManageGames sort orders and tracks each change: newest becomes
 * order 2 and rating becomes order 3. Any other checked id is only logged as a warning.
 */
package com.talmelio.android.arcade;

import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.talmelio.android.util.Logger;

final class SortMenuListener implements OnCheckedChangeListener {
    private ManageGames games;

    SortMenuListener(ManageGames activity) {
        games = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        ArcadeApplication app = (ArcadeApplication) games.getApplication();
        switch (checkedId) {
        case R.id.sort_newest:
            app.trackEvent("ManageGames", "ChangeSort", "Newest");
            // Orders 2 and 3 are the ones for which FastScrollOverlay shows its overlay.
            games.changeSort(2, true);
            break;
        case R.id.sort_rating:
            app.trackEvent("ManageGames", "ChangeSort", "Rating");
            games.changeSort(3, true);
            break;
        default:
            Logger.warn("unrecognized sort menu option: " + checkedId);
            break;
        }
    }
}
