/*
 * Outcome codes where SUCCESS is the only success; every other constant, FAILURE included, counts
 * as failure.
 */
package com.talmelio.android.util;

public enum ResultCode {
  SUCCESS,
  FAILURE,
  ERROR_HTTP,
  ERROR_NETWORK,
  ERROR_DATA,
  ERROR_FILESYSTEM,
  ERROR_SESSION;

  public final boolean isSuccess() {
    return this.equals(SUCCESS);
  }

  public final boolean isFailure() {
    return !this.equals(SUCCESS);
  }
}
