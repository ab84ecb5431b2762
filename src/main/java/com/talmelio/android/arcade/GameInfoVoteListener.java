package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

import com.talmelio.android.arcade.badges.Badge;

/**
 * Shows one badge's details on click; the badge is fixed when the listener is created.
 */
final class GameInfoVoteListener implements OnClickListener {
    private GameInfo info;
    private Badge entry;

    GameInfoVoteListener(GameInfo activity, Badge summary) {
        info = activity;
        entry = summary;
    }

    @Override
    public final void onClick(View v) {
        GameInfo.openBadge(info, entry);
    }
}
