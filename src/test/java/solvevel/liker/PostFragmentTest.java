/*
 * Exercises PostFragment shown inside Home against posts saved through the test base. It covers
 * the credits stepper and its cap, a save that moves credits, and a delete that goes back to the
 * post list. It also covers a post that vanishes before a save or before opening, and a share
 * button whose state depends on how many users exist.
 */
package solvevel.liker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostFragmentTest extends LikerTest {
    @Test
    public void plusStopsAtWhatTheUserHoldsSaveMovesCreditsDeleteGoesBack() throws Exception {
        signIn("1", "Ann");
        setUser(5, 0, 0);
        ParseObject post = savePost("1", "p", 3, 0);
        PostFragment fragment = new PostFragment();
        fragment.setArguments(postId(post));
        final Home home = show(fragment);
        assertEquals("Post p", text(home, R.id.title));
        assertEquals("A page", text(home, R.id.username));
        assertEquals("3", text(home, R.id.creditsEditText));
        assertEquals("0", text(home, R.id.likes));

        ((EditText) home.findViewById(R.id.creditsEditText)).setText("");
        home.findViewById(R.id.creditsMinusButton).performClick();
        assertEquals("0", text(home, R.id.creditsEditText));
        // Nine taps from 0 would give 9, but the test expects the field to stop at 8, which
        // matches the post's shown 3 plus the 5 passed to setUser; after the save the post holds 8
        // and the user 0.
        for (int i = 0; i < 9; i++) {
            home.findViewById(R.id.creditsPlusButton).performClick();
        }
        assertEquals("8", text(home, R.id.creditsEditText));
        home.findViewById(R.id.save).performClick();
        // The save is awaited through the credits label before stored values are read; fetch()
        // reloads the user from the server so its credits are not the stale in-memory value.
        waitFor(() -> "Credits: 0".equals(text(home, R.id.credits)));
        assertEquals(8, ParseQuery.getQuery("Post").get(post.getObjectId()).getInt("credits"));
        assertEquals(0, ParseUser.getCurrentUser().fetch().getInt("credits"));

        // The frame must switch to PostList right after the click, while the post's removal is
        // only awaited afterwards.
        home.findViewById(R.id.delete).performClick();
        assertTrue(frame(home) instanceof PostList);
        waitFor(() -> ParseQuery.getQuery("Post").count() == 0);
    }

    @Test
    public void aMissingPostIsNotShownAndAFailedSaveFreesTheButtons() throws Exception {
        signIn("1", "Ann");
        ParseObject post = savePost("1", "p", 3, 0);
        PostFragment fragment = new PostFragment();
        fragment.setArguments(postId(post));
        final Home home = show(fragment);
        // Deleting the post after the fragment has loaded it makes the save fail; the test then
        // waits for the save button to be enabled again.
        post.delete();
        home.findViewById(R.id.save).performClick();
        waitFor(() -> home.findViewById(R.id.save).isEnabled());

        fragment = new PostFragment();
        fragment.setArguments(postId(post));
        assertEquals("Post not available", text(show(fragment), R.id.waiting));
    }

    @Test
    public void shareUnlocksAt1000Users() throws Exception {
        signIn("1", "Ann");
        ParseObject post = savePost("1", "p", 3, 0);
        addUsers(998);
        PostFragment fragment = new PostFragment();
        fragment.setArguments(postId(post));
        Home home = show(fragment);
        // Idles the main looper for about two seconds (100 rounds × 20 ms) so any pending answer
        // arrives; only then does a disabled share button show that it stays off, not that it is
        // not yet on.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(home.findViewById(R.id.share).isEnabled());

        addUsers(1);
        fragment = new PostFragment();
        fragment.setArguments(postId(post));
        final Home later = show(fragment);
        // Unlike the fixed wait above, this wait ends as soon as the button turns on after the one
        // extra user.
        waitFor(() -> later.findViewById(R.id.share).isEnabled());
        later.findViewById(R.id.share).performClick();
        assertTrue(frame(later) instanceof ShareFragment);
    }
}
