/*
 * Callback that receives numeric load progress reported by a game page.
 */
package com.talmelio.android.arcade.browser;

public interface ProgressListener
{
  public void onProgress(int progress);
}
