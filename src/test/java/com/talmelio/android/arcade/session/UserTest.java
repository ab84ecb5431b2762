/*
 * Checks that User.parse reads id, username, age and gender from a stored JSON object and falls
 * back to a guest for absent, malformed or guest records.
 */
package com.talmelio.android.arcade.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
  @Test
  public void parsesStoredUserDataOrFallsBackToGuest() {
    User alice = User.parse("{\"id\":1,\"username\":\"alice\",\"level\":7,\"points\":1250,\"age\":25,"
        + "\"gender\":\"Female\",\"avatar_url\":\"http://x/a.png\"}");
    assertFalse(alice.isGuest());
    assertEquals(1, alice.getId());
    assertEquals("alice", alice.getUsername());
    assertEquals(25, alice.getAge());
    assertEquals("Female", alice.getGender());

    // Null and text that isn't JSON both return the shared User.GUEST instance itself, so
    // assertSame is used rather than assertEquals.
    assertSame(User.GUEST, User.parse(null));
    assertSame(User.GUEST, User.parse("not json"));
    // The id of 9 does not stop this record from being a guest; the username alone decides it
    // here.
    assertTrue(User.parse("{\"id\":9,\"username\":\"GUEST\"}").isGuest());
  }
}
