package com.talmelio.android.arcade.widgets;

/**
 * Listener notified when an action was taken.
 *
 */
public interface ActionListener {

  /**
   * Called when the action was performed.
   */
  public void onAction();
}
