/*
 * Calls the server's Cloud Code functions as a signed-in user and checks their answers against
 * posts and likes saved beforehand. The getPost test builds posts that each must be skipped for
 * one reason, then checks the order in which the rest are handed out and the error once none
 * remain. The shareClients test checks that the number reached is capped by the count of other
 * users, and that creditsToShare adds up what was reached.
 */
package solvevel.liker;

import static org.junit.Assert.assertEquals;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudCodeTest extends LikerTest {
    private final Map<String, Object> noParams = new HashMap<String, Object>();

    @Test
    public void getPostGivesOthersUnlikedPostsWithCreditsLeastSeenFirstThenFails() throws Exception {
        signIn("2", "Bob");
        // Bob's posts: one with no credits, one that Ann will like, and two with credits that have
        // been seen 3 times and 1 time.
        savePost("2", "zero", 0, 0);
        savePost("2", "liked", 5, 0);
        savePost("2", "seen", 5, 3);
        savePost("2", "fresh", 5, 1);
        signIn("1", "Ann");
        // Ann's own post, which getPost must not hand to her.
        savePost("1", "own", 5, 0);
        like("liked");

        // "zero" has no credits, "own" is Ann's and "liked" is liked, which leaves "seen" and
        // "fresh"; the one seen fewer times comes first.
        ParseObject post = ParseCloud.callFunction("getPost", noParams);
        assertEquals("fresh", post.getString("fbUniqueId"));
        // Handing out the post counts a view, so 1 becomes 2.
        assertEquals(2, post.getInt("visualization"));
        like("fresh");
        assertEquals("seen", ParseCloud.<ParseObject>callFunction("getPost", noParams).getString("fbUniqueId"));
        like("seen");
        try {
            ParseCloud.callFunction("getPost", noParams);
            throw new AssertionError("a post was given");
        } catch (ParseException e) {
            // With every post excluded, the function fails with OBJECT_NOT_FOUND instead of
            // returning nothing.
            assertEquals(ParseException.OBJECT_NOT_FOUND, e.getCode());
        }
    }

    @Test
    public void shareClientsCountsAtMostTheOtherUsers() throws Exception {
        signIn("2", "Bob");
        signIn("3", "Cid");
        signIn("1", "Ann");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("link", "https://www.facebook.com/photo.php?fbid=9&id=page");
        params.put("num", 1);
        // Asking for 1 reaches 1 of the two other users. Asking for 5 is capped at the 2 that
        // exist, Bob and Cid.
        assertEquals(1, ParseCloud.<Integer>callFunction("shareClients", params).intValue());
        params.put("num", 5);
        assertEquals(2, ParseCloud.<Integer>callFunction("shareClients", params).intValue());
        // creditsToShare adds up the counts reached: 1 + 2 = 3.
        assertEquals(3, ParseUser.getCurrentUser().fetch().getInt("creditsToShare"));
    }

    private static void like(String fbUniqueId) throws ParseException {
        ParseObject like = new ParseObject("Like");
        // Like rows store Facebook-side ids, the user's FacebookId and the post's fbUniqueId, not
        // Parse object ids.
        like.put("user", ParseUser.getCurrentUser().getString("FacebookId"));
        like.put("post", fbUniqueId);
        like.save();
    }
}
