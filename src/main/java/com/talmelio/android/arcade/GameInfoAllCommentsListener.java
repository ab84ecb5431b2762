/*
 * Click handler that asks its GameInfo screen to expand the comment list through showAllComments;
 * it keeps no state of its own.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Shows all comments.
 */
final class GameInfoAllCommentsListener implements OnClickListener {
    private GameInfo info;

    GameInfoAllCommentsListener(GameInfo activity) {
        info = activity;
    }

    @Override
    public final void onClick(View v) {
        info.showAllComments();
    }
}
