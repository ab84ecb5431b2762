package com.talmelio.android.arcade.widgets;

import com.talmelio.android.arcade.game.Comment;

/**
 * Listener notified when a comment has been submitted.
 *
 */
public interface CommentSubmitListener {

  /**
   * Called when a comment was submitted.
   */
  public void onCommentSubmitted(Comment comment);
}
