/*
 * Callback receiving a final ResultCode and progress updates with a rate.
 */
package com.talmelio.android.util;

public interface ResultListener {
  public void onResult(ResultCode resultCode);
  public void onProgress(int downloaded, int size, double kbps);
}
