/*
 * One-shot layout listener for a game's comment text. After the first global layout, it shows the
 * read_more view when the text runs past four lines and gives it a ReadMoreClickListener. It then
 * removes itself, so the check runs once.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

final class GameInfoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GameInfo gameInfo;
    private TextView commentText;
    private View container;

    GameInfoLayoutListener(GameInfo gameInfo, TextView commentText, View container) {
        this.gameInfo = gameInfo;
        this.commentText = commentText;
        this.container = container;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.commentText.getLineCount() > 4) {
            View readMore = container.findViewById(R.id.read_more);
            readMore.setVisibility(View.VISIBLE);
            readMore.setOnClickListener(new ReadMoreClickListener(this));
        }
        // Removal happens whether or not the button was shown, so short comments are checked only
        // once too.
        this.commentText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
