/*
 * Shows a dialog only for a live activity, and dismisses a showing dialog, logging rather than
 * throwing when dismissal raises IllegalArgumentException.
 */
package com.talmelio.android.util;

import android.app.Activity;
import android.app.Dialog;

// Utility class for safely displaying and dismissing dialogs
public final class DialogUtils {
  
  public static void showDialog(Activity context, Dialog dialog){
    // A null or finishing activity makes this call do nothing.
    if (context != null && !context.isFinishing()){
      dialog.setOwnerActivity(context);
      dialog.show();
    }
  }
  
  public static void dismissDialog(Dialog dialog){
    try {
      if (dialog != null && dialog.isShowing()){
        dialog.dismiss();
      }
    } catch (IllegalArgumentException e){
      Logger.warnWithThrowable("Illegal argument while closing dialog", e);
    }
  }
  
}
