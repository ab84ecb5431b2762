package com.talmelio.android.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.ArcadeStubServer;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
  private ArcadeStubServer server;

  @Before
  public void setUp() throws Exception {
    org.robolectric.shadows.ShadowLog.stream = System.out;
    server = ArcadeTestSupport.startServer();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void firstLaunchFetchesGameListAndOpensGameList() throws Exception {
    ActivityController<Kongdroid> controller = Robolectric.buildActivity(Kongdroid.class).setup();
    Kongdroid activity = controller.get();
    assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.version_label)).getText().toString());
    SurfaceView video = activity.findViewById(R.id.loader_video);
    for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(video.getHolder());
    }
    ArcadeTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent next = shadowOf(activity).peekNextStartedActivity();
    assertNotNull(next);
    assertEquals(ManageGames.class.getName(), next.getComponent().getClassName());
    ArcadeApplication app = ArcadeTestSupport.app();
    assertTrue(app.getLocalGameManager().isLoaded());
    assertNotNull(app.getLocalGameManager().findGameById(1001));
    assertNotNull(app.getLocalGameManager().findGameById(900));
  }
}
