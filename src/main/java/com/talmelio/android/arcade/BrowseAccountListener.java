/*
 * Click handler that starts the Browse activity from the GameInfo screen, aimed at the signed-in
 * user's account path.
 */
package com.talmelio.android.arcade;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class BrowseAccountListener implements OnClickListener {
    private GameInfo info;

    BrowseAccountListener(GameInfo activity) {
        info = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(info, Browse.class);
        // For the username player1, the path extra is /accounts/player1.
        intent.putExtra("path", "/accounts/"
                + info.userSession.getCurrentUser().getUsername());
        info.startActivity(intent);
    }
}
