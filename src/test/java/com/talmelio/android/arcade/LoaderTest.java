package com.talmelio.android.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
  @Test
  public void loaderShowsVersionLabel() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof ArcadeApplication);
    Kongdroid activity = Robolectric.buildActivity(Kongdroid.class).create().get();
    assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.version_label)).getText().toString());
  }
}
