/*
 * Checks the earn screen, where a user likes another user's post for credits. open saves a post of
 * Bob's with 3 credits, registers its Graph node, and returns the screen shown to Ann once the
 * like button is enabled. A like pays the liker 2 credits, takes 1 from the post, records a Like
 * row, and starts a countdown before the next post. The second test covers refusal without a
 * network, the longer wait on every fifth like, the ad path, a deleted post, and leaving the
 * screen while the countdown runs.
 */
package solvevel.liker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.facebook.GraphRequest;
import com.facebook.login.widget.ProfilePictureView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EarnFragmentTest extends LikerTest {
    private Home open() throws Exception {
        signIn("2", "Bob");
        final ParseObject post = savePost("2", "p", 3, 0);
        // The post's Graph node is keyed by its FbId, which is "page_p".
        GraphRequest.putNode(post.getString("FbId"), "Bob's post");
        signIn("1", "Ann");
        final Home home = show(new EarnFragment());
        waitFor(() -> home.findViewById(R.id.like).isEnabled());
        return home;
    }

    @Test
    public void likeGivesTwoCreditsTakesOneFromThePostAndWaitsForTheNext() throws Exception {
        final Home home = open();
        assertEquals(View.VISIBLE, home.findViewById(R.id.content).getVisibility());
        assertEquals("A page", text(home, R.id.page));
        assertEquals("page", ((ProfilePictureView) home.findViewById(R.id.profile_image)).getProfileId());
        // The video button starts disabled.
        assertFalse(home.findViewById(R.id.video_button).isEnabled());

        home.findViewById(R.id.like).performClick();
        // Ann starts at 0, so the 2 credits paid show as "Credits: 2".
        waitFor(() -> "Credits: 2".equals(text(home, R.id.credits)));
        assertEquals("You have to wait because facebook can lock your like. \nTime: 10", text(home, R.id.waiting));
        // The like reaches the Graph under the post's FbId, page_p, from Ann's id, 1.
        assertEquals("1", GraphRequest.getLikes("page_p").get(0));
        assertEquals(1, ParseQuery.getQuery("Like").whereEqualTo("user", "1").whereEqualTo("post", "p").count());
        // The post drops from 3 to 2 credits, and its likes count goes to 1.
        waitFor(() -> ParseQuery.getQuery("Post").whereEqualTo("credits", 2).whereEqualTo("likes", 1).count() == 1);
        // Bob, the post's owner, gets creditsToLike 1.
        waitFor(() -> ParseUser.getQuery().whereEqualTo("FacebookId", "2").getFirst().getInt("creditsToLike") == 1);

        // After the 10 s countdown there is no other post left to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> "Post not available".equals(text(home, R.id.waiting)));
    }

    @Test
    public void withoutNetworkLikeRefusesEveryFifthLikeWaits45sAndTriesTheAdsAGonePostOrALeftScreenCrashNothing() throws Exception {
        final Home home = open();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.like).performClick();
        assertEquals("Connection expired, try again", ShadowToast.getTextOfLatestToast());
        assertTrue(home.findViewById(R.id.like).isEnabled());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With 4 likes already counted, this like is the fifth, which brings the 45 s wait.
        home.setLikes(4);
        // The liked post is deleted from the server before the click, so the like must still
        // complete with nothing left to update.
        sql("TRUNCATE \"Post\"");
        home.findViewById(R.id.like).performClick();
        assertTrue(text(home, R.id.waiting).endsWith("Time: 45"));
        // The expected message appears in the Like tag's log, showing the ad path was tried.
        assertTrue(ShadowLog.getLogsForTag("Like").stream().anyMatch(log -> log.msg.equals("Video non disponibile")));
        // Ann is still paid the 2 credits even though the post is gone.
        waitFor(() -> "Credits: 2".equals(text(home, R.id.credits)));

        // Leaves the screen before the 45 s are up; running the looper past that point must not
        // crash.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame, new ContentFragment()).commit();
        frame(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
    }
}
