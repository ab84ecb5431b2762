/*
 * One listener is built per badge row, so each click opens the badge the listener was created with
 * through the static GameInfo.openBadge.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.View.OnClickListener;

import com.talmelio.android.arcade.badges.Badge;

/**
 * Shows one badge's details on click; the badge is fixed when the listener is created.
 */
final class GameInfoBadgeListener implements OnClickListener {
    private GameInfo info;
    private Badge badge;

    GameInfoBadgeListener(GameInfo activity, Badge badge) {
        info = activity;
        this.badge = badge;
    }

    @Override
    public final void onClick(View v) {
        GameInfo.openBadge(info, badge);
    }
}
