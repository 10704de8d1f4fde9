/*
 * Drives LoginActivity through sign-in under Robolectric. A first sign-in for an account must
 * store a user record and open SlideActivity. A second sign-in with the same account must reuse
 * that record and open Home. A tap with no current access token must leave the activity open and
 * show a toast.
 */
package solvevel.liker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.AccessToken;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends LikerTest {
    @Test
    public void aNewUserIsSavedAndSeesTheTutorialAReturningOneGoesHome() throws Exception {
        LoginActivity login = signIn("1001", "Ann Lee");
        assertEquals(SlideActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        String id = ParseUser.getCurrentUser().getObjectId();
        ParseUser saved = ParseUser.getQuery().get(id);
        assertEquals("1001", saved.getString("FacebookId"));
        assertEquals("Ann Lee", saved.getString("name"));
        assertEquals(Locale.getDefault().getCountry(), saved.getString("country"));
        // ParseObject.getInt reads a missing key as 0, so this sum cannot tell stored zeros from
        // absent fields; the next assertion therefore checks that both credit keys exist.
        assertEquals(0, saved.getInt("credits") + saved.getInt("creditsToLike") + saved.getInt("creditsToShare"));
        assertTrue(saved.containsKey("creditsToLike") && saved.containsKey("creditsToShare"));
        assertTrue(saved.getACL().getPublicWriteAccess());

        // A second sign-in with the same Facebook id must not create another record: the current
        // user keeps the object id captured above, and the next screen is Home instead of the
        // tutorial.
        login = signIn("1001", "Ann Lee");
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void aCancelledSignInStaysWithAToast() {
        // Clearing the current token makes the login button's tap report a cancel instead of a
        // success.
        AccessToken.setCurrentAccessToken(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Sign-in cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
