/*
 * Click handler that closes the RateGames activity by calling finish, whichever view was clicked.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

final class FinishClickListener implements OnClickListener {
    private RateGames games;

    FinishClickListener(RateGames activity) {
        games = activity;
    }

    @Override
    public final void onClick(View v) {
        games.finish();
    }
}
