package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner view (the SDK can't be had here): it shows a plain "Ad" label
 * and counts the ads it was asked for.
 */
public class AdView extends TextView {
  private int requests;

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setText("Ad");
  }

  /** Asks for a fresh ad */
  public void a() {
    requests++;
    setText("Ad " + requests);
  }
}
