package com.talmelio.android.arcade;

import android.view.View;

import com.talmelio.android.arcade.game.Comment;

final class GameInfoCopyListener implements View.OnClickListener {
    private GameInfo gameInfo;
    private Comment comment;

    GameInfoCopyListener(GameInfo info, Comment comment) {
        this.gameInfo = info;
        this.comment = comment;
    }

    @Override
    public final void onClick(View view) {
        // The comment text is read at click time and passed to GameInfo.access$100.
        GameInfo.access$100(this.gameInfo, this.comment.getContent());
    }
}
