/*
 * On submit, reads commentId from the bundle and flags that comment through the game's user data.
 * It then records a Flag event with the game's details and hides the comment in GameInfo.
 */
package com.talmelio.android.arcade;

import android.os.Bundle;

import com.talmelio.android.arcade.widgets.SubmitCallback;

final class FlagCommentListener extends SubmitCallback {
    private GameInfo info;

    FlagCommentListener(GameInfo activity) {
        info = activity;
    }

    @Override
    public final void onSubmit(Bundle extras) {
        Integer id = extras.getInt("commentId");
        info.game.getUserData().flagComment(id.intValue());
        ((ArcadeApplication) info.getApplication()).trackEvent("GameInfo",
                "Flag", ArcadeUtils.getGameDetails(info.game));
        GameInfo.hideComment(info, id);
    }
}
