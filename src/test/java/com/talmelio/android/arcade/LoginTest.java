/*
 * Tests sign-in, sign-out, session expiry and account creation against the stub server, with the
 * app's library loaded in setUp first. signIn fills the username and password fields, clicks sign
 * in and blocks until the activity's authTask reaches FINISHED, so the assertions after it see the
 * final outcome. Results are checked through the session manager's current user, the stored
 * user_data preference, the cookie jar for the server's base URL, toasts and dialogs.
 */
package com.talmelio.android.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.talmelio.android.arcade.session.SessionManager;
import com.talmelio.android.arcade.widgets.SubmitProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ArcadeStubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  private ArcadeStubServer server;
  /**
   * App instance shared by the helpers and tests; it is loaded in setUp so its session manager and
   * preferences are ready before any screen is built.
   */
  private ArcadeApplication app;

  @Before
  public void setUp() throws Exception {
    server = ArcadeTestSupport.startServer();
    // As the loader's onStart does before the app is initialized
    app = ArcadeTestSupport.load();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private String cookies() {
    // Reads the cookies the platform cookie manager holds for the server root; getCookie returns
    // null when none are stored, which is why a later check wraps the result in String.valueOf.
    return CookieManager.getInstance().getCookie(server.getBaseUrl() + "/");
  }

  /** Fills in the sign-in form and presses "sign in", waiting for the answer. */
  static LoginActivity signIn(LoginActivity login, String username, String password) throws Exception {
    ((TextView) login.findViewById(R.id.login_username)).setText(username);
    ((TextView) login.findViewById(R.id.login_password)).setText(password);
    login.findViewById(R.id.sign_in_button).performClick();
    // Waiting on the task's status rather than on a toast or a dialog covers both a successful and
    // a failed sign-in.
    ArcadeTestSupport.waitFor(() -> login.authTask.getStatus() == AsyncTask.Status.FINISHED);
    return login;
  }

  @Test
  public void signInFromPromptKeepsUserSharesCookieAndCloses() throws Exception {
    // The "notification" extra is shown above the form as a visible message.
    Intent prompt = new Intent(app, LoginActivity.class).putExtra("notification", "Sign in to comment");
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, prompt).setup().get();
    TextView notification = login.findViewById(R.id.notification_text);
    assertEquals(View.VISIBLE, notification.getVisibility());
    assertEquals("Sign in to comment", notification.getText().toString());

    signIn(login, "alice", "secret");

    assertTrue(login.isFinishing());
    assertEquals("alice", app.getSessionManager().getCurrentUser().getUsername());
    // The stored user data is JSON that holds the signed-in user's id, 1.
    assertTrue(ArcadeApplication.getPreferences().getString("user_data", "").contains("\"id\":1"));
    assertTrue(cookies().contains("_arcade_session="));
    // Exactly two toasts are expected, the sign-in confirmation and the points award; any other
    // count means a message was added or lost.
    assertEquals(2, ShadowToast.shownToastCount());
    assertTrue(ShadowToast.showedToast("Signed in as alice"));
    assertTrue(ShadowToast.showedToast("You earned 5 points!"));
  }

  @Test
  public void wrongPasswordShowsLoginFailedAndStaysGuest() throws Exception {
    LoginActivity login = signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice", "wrong");

    assertFalse(login.isFinishing());
    assertTrue(app.getSessionManager().getCurrentUser().isGuest());
    // A failed sign-in shows no toast; its message appears in an alert dialog, and the activity
    // stays open for another try.
    assertEquals(0, ShadowToast.shownToastCount());
    assertEquals("Wrong username or password.",
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
  }

  @Test
  public void signOutClearsCookiesAndUserData() throws Exception {
    signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice", "secret");
    assertTrue(cookies().contains("_arcade_session="));

    ManageGames games = Robolectric.buildActivity(ManageGames.class).setup().get();
    // Signing out is reached through the options menu of ManageGames.
    shadowOf(games).clickMenuItem(R.id.sign_out_button);

    assertTrue(app.getSessionManager().getCurrentUser().isGuest());
    assertNull(ArcadeApplication.getPreferences().getString("user_data", null));
    // String.valueOf turns a null cookie string into "null", so contains() cannot throw when every
    // cookie has been cleared.
    assertFalse(String.valueOf(cookies()).contains("_arcade_session="));
    assertTrue(ShadowToast.showedToast("You have signed out."));
    // The service no longer knows the app: a signed-in request is answered as for a stranger.
    assertEquals(com.talmelio.android.util.ResultCode.ERROR_SESSION,
        com.talmelio.android.net.ApiClient.getInstance().post("/ratings.json", null).getStatus());
  }

  @Test
  public void requestRefusedForExpiredSessionSignsOutAndAsksToSignIn() throws Exception {
    // Signed in on an earlier run: the user data is kept, but the service has no session for it.
    SessionManager session = app.getSessionManager();
    // Only the stored user data is set and no session cookie exists, so the app treats the user as
    // signed in while the service has no session for them.
    session.saveUserData("{\"id\":1,\"username\":\"alice\"}");
    Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
    // Submitting this dialog sends a signed-in request for a game path, which the service refuses
    // because it has no session.
    SubmitProgressDialog dialog = new SubmitProgressDialog(
        SubmitProgressDialog.createArguments("/games/Talia/gem-quest/flags.json"), owner, null);
    dialog.show();

    dialog.findViewById(R.id.submit_button).performClick();
    // Waits until the dialog's owner starts its next screen, which is the sign-in request.
    ArcadeTestSupport.waitFor(() -> shadowOf(owner).peekNextStartedActivity() != null);

    // The refusal also signs the user out locally, leaving a guest.
    assertTrue(session.getCurrentUser().isGuest());
    Intent next = shadowOf(owner).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    // Building LoginActivity from the started intent shows the expiry notice that the intent
    // carries.
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    assertEquals("Your session has expired. Please sign in again.",
        ((TextView) login.findViewById(R.id.notification_text)).getText().toString());
  }

  @Test
  public void createAccountOpensSignUpPageInBrowser() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

    login.findViewById(R.id.create_account_button).performClick();

    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals(Browse.class.getName(), next.getComponent().getClassName());
    // The sign-up page path carries the test environment's device id, and the keyboard flag is set
    // for the browser screen.
    assertEquals("/accounts/new?mobile_device_id=test-device", next.getStringExtra("path"));
    assertTrue(next.getBooleanExtra("keyboard", false));
  }
}
