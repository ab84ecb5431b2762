/*
 * Read-more link handler that reaches the GameInfo screen through its GameInfoLayoutListener owner
 * and calls showAllComments, the same action as GameInfoAllCommentsListener.
 */
package com.talmelio.android.arcade;

import android.view.View;

/**
 * @internal
 */
final class ReadMoreClickListener implements View.OnClickListener {

    /** The owner of this listener */
	private GameInfoLayoutListener owner;
	
    ReadMoreClickListener(GameInfoLayoutListener owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View view) {
        owner.gameInfo.showAllComments();
    }

}
