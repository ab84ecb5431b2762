/*
 * Exercises the Browse activity against the ArcadeStubServer. Each test starts a fresh server and
 * app and opens Browse with a path extra. It then drives the web view by calling its
 * WebChromeClient and WebViewClient directly, and checks views, dialogs, started intents and
 * whether the activity is finishing.
 */
package com.talmelio.android.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ArcadeStubServer;

/** Robolectric's web view loads nothing: the tests call its client callbacks as a web view would. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
  private ArcadeStubServer server;
  private ArcadeApplication app;

  @Before
  public void setUp() throws Exception {
    server = ArcadeTestSupport.startServer();
    app = ArcadeTestSupport.load();
  }

  @After
  public void tearDown() {
    // Stopping the server after each test frees its port; setUp gives the next test a new server.
    server.stop();
  }

  private Browse open(String path) {
    return Robolectric.buildActivity(Browse.class, new Intent(app, Browse.class).putExtra("path", path))
        .setup().get();
  }

  /**
   * Records how the client answered an auth request, instead of passing credentials to a real
   * page.
   */
  private static final class AuthHandler extends HttpAuthHandler {
    String answer;

    @Override
    public boolean useHttpAuthUsernamePassword() {
      // False means stored credentials are not offered, so the client has to show its own prompt.
      return false;
    }

    @Override
    public void proceed(String username, String password) {
      answer = username + ":" + password;
    }

    @Override
    public void cancel() {
      answer = "cancelled";
    }
  }

  @Test
  public void showsServicePageSignedInWithProgressAndOffersCloseOnError() throws Exception {
    // Signing in first, through LoginActivity, is what puts the session cookie on the URL that is
    // checked below.
    LoginTest.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice", "secret");
    Browse browse = open("/accounts/alice");
    String url = server.getBaseUrl() + "/accounts/alice";
    assertEquals(url, shadowOf(browse.webView).getLastLoadedUrl());
    assertTrue(CookieManager.getInstance().getCookie(url).contains("_arcade_session="));

    shadowOf(browse.webView).getWebChromeClient().onProgressChanged(browse.webView, 40);
    assertEquals(40, browse.progressBar.getProgress());
    assertEquals(View.VISIBLE, browse.findViewById(R.id.loader_view).getVisibility());
    shadowOf(browse.webView).getWebChromeClient().onProgressChanged(browse.webView, 100);
    assertEquals(View.GONE, browse.findViewById(R.id.loader_view).getVisibility());

    // A host lookup failure must raise an error dialog whose positive button finishes Browse.
    shadowOf(browse.webView).getWebViewClient().onReceivedError(browse.webView, WebViewClient.ERROR_HOST_LOOKUP,
        "unreachable", url);
    AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(error.isShowing());
    error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // An AlertDialog button click reaches its listener through a message on the main looper, so
    // idle must run before isFinishing is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(browse.isFinishing());
  }

  @Test
  public void followsGameAndOutsideLinksAndAsksForHttpAuth() {
    Browse browse = open("/games/Talia/gem-quest/comments");
    WebViewClient client = shadowOf(browse.webView).getWebViewClient();

    // A game page URL is overridden and opens GameInfo, and gem-quest resolves to game id 1003.
    assertTrue(client.shouldOverrideUrlLoading(browse.webView, server.getBaseUrl() + "/games/Talia/gem-quest"));
    Intent game = shadowOf(browse).getNextStartedActivity();
    assertEquals(GameInfo.class.getName(), game.getComponent().getClassName());
    assertEquals(1003L, game.getLongExtra(ArcadeApplication.gameIdExtra, 0));
    // The terms page is overridden too, but it opens an ACTION_VIEW intent instead.
    assertTrue(client.shouldOverrideUrlLoading(browse.webView, server.getBaseUrl() + "/pages/terms"));
    assertEquals(Intent.ACTION_VIEW, shadowOf(browse).getNextStartedActivity().getAction());
    // Returning false leaves another account's page to load inside the web view.
    assertFalse(client.shouldOverrideUrlLoading(browse.webView, server.getBaseUrl() + "/accounts/bob"));

    AuthHandler first = new AuthHandler();
    client.onReceivedHttpAuthRequest(browse.webView, first, "localhost", "staff");
    AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
    ((TextView) prompt.findViewById(R.id.username_edit)).setText("bob");
    ((TextView) prompt.findViewById(R.id.password_edit)).setText("secret");
    // The positive button passes the two edited fields to proceed as the username and the
    // password.
    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("bob:secret", first.answer);

    AuthHandler second = new AuthHandler();
    client.onReceivedHttpAuthRequest(browse.webView, second, "localhost", "other");
    ((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("cancelled", second.answer);
    assertTrue(browse.isFinishing());
  }
}
