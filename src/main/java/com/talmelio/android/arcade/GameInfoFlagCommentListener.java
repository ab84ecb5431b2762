/*
 * Per-comment flag button handler: each listener keeps the comment it was built for and hands that
 * comment's id to the static GameInfo.flagComment on click.
 */
package com.talmelio.android.arcade;

import android.view.View;

import com.talmelio.android.arcade.game.Comment;

final class GameInfoFlagCommentListener implements View.OnClickListener {
    private GameInfo gameInfo;
    private Comment comment;

    GameInfoFlagCommentListener(GameInfo info, Comment comment) {
        this.gameInfo = info;
        this.comment = comment;
    }

    @Override
    public final void onClick(View view) {
        // The comment is flagged by its id.
        GameInfo.flagComment(this.gameInfo, this.comment.getId());
    }
}
