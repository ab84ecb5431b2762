/*
 * Click handler that asks the GameInfo activity to start a new comment, ignoring which view was
 * clicked.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

final class GameInfoCommentListener implements OnClickListener {
    private GameInfo info;

    GameInfoCommentListener(GameInfo activity) {
        info = activity;
    }

    @Override
    public final void onClick(View v) {
        info.startComment();
    }
}
