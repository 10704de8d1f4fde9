/*
 * Checks the credits screen. Available credits come from the user, engaged credits are the sum of
 * the user's own posts' credits, and the total is the two added together. Reset moves every
 * engaged credit back into the user's balance and zeros the posts. Bob's post shows that other
 * users' posts are left out.
 */
package solvevel.liker;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditsFragmentTest extends LikerTest {
    @Test
    public void showsTheCreditsAndResetMovesThePostsCreditsBackToTheUser() throws Exception {
        signIn("2", "Bob");
        // Another user's post, which must stay out of Ann's engaged figure.
        savePost("2", "others", 7, 0);
        signIn("1", "Ann");
        final Home empty = show(new CreditsFragment());
        // Reset with no posts must still finish and enable the button again.
        empty.findViewById(R.id.resetCredits).performClick();
        waitFor(() -> empty.findViewById(R.id.resetCredits).isEnabled());
        // 5 available, 2 to like, 1 to share.
        setUser(5, 2, 1);
        savePost("1", "a", 3, 0);
        savePost("1", "b", 4, 0);
        final Home home = show(new CreditsFragment());
        waitFor(() -> home.findViewById(R.id.availableCreditsNumber).getVisibility() == View.VISIBLE);
        assertEquals("5", text(home, R.id.availableCreditsNumber));
        // Engaged is the 3 + 4 credits of Ann's two posts, leaving out Bob's 7, and the total is 5
        // + 7 = 12.
        assertEquals("7", text(home, R.id.engagedCreditsNumber));
        assertEquals("12", text(home, R.id.totalCreditsNumber));
        assertEquals("2", text(home, R.id.creditsToLikeNumber));
        assertEquals("1", text(home, R.id.creditsToShareNumber));

        home.findViewById(R.id.resetCredits).performClick();
        // After reset, the header credit count in Home shows the new 12.
        waitFor(() -> "Credits: 12".equals(text(home, R.id.credits)));
        waitFor(() -> "0".equals(text(home, R.id.engagedCreditsNumber)) && "12".equals(text(home, R.id.availableCreditsNumber)));
        assertEquals("12", text(home, R.id.totalCreditsNumber));
        waitFor(() -> ParseQuery.getQuery("Post").whereEqualTo("createdBy", "1").whereGreaterThan("credits", 0).count() == 0);
        // fetch reads the server, so this checks the saved balance rather than the copy on the
        // device.
        assertEquals(12, ParseUser.getCurrentUser().fetch().getInt("credits"));
    }
}
