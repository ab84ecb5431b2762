package com.talmelio.android.arcade.widgets;

/**
 * Listener notified when a tab is selected.
 *
 */
public interface TabSelectedListener {

  /**
   * Called whenever we selected a tab.
   *
   * @param tab the now selected tab
   */
  public void onTabSelected(Tab tab);
}
