/*
 * Checks the AddLink screen as a signed-in user. The first test shows that each accepted Facebook
 * link form is parsed into page and post ids shown on screen, and that saving stores a Post with
 * those ids and zeroed counters. The second test feeds refused links, a missing title and a
 * duplicate, checking the toasts, the save button's visibility and the stored post count, and then
 * cuts the network. showLink clears the form before each link and idles the main looper, so the
 * screen already shows the Graph result when the assertions read it.
 */
package solvevel.liker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.facebook.GraphRequest;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AddLinkTest extends LikerTest {
    /**
     * Must match the screen's toast word for word, since the assertions compare the whole text.
     */
    private static final String INVALID = "Invalid link. You have to copy the link of single post or photo. See the instructions";
    private Home home;

    @Before
    public void openAddLink() throws Exception {
        signIn("1001", "Ann Lee");
        // Registers the Graph node that page id 555 resolves to, which gives the page name checked
        // below.
        GraphRequest.putNode("555", "Ann's page");
        home = show(new AddLink());
    }

    // The stand-in Graph answers on the main looper at once.
    private void showLink(String link) {
        ShadowToast.reset();
        // Clearing first stops a result left from the previous link being read as this one's.
        home.findViewById(R.id.clear).performClick();
        ((EditText) home.findViewById(R.id.link)).setText(link);
        home.findViewById(R.id.show).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachLinkFormShowsPageAndPostAndSaveStoresThePost() throws Exception {
        // Album form: the page id is the last number of the a. part, 555, and the post id follows
        // the slash, 888.
        showLink("https://www.facebook.com/photos/a.10.20.555/888/");
        assertEquals("Ann's page", text(home, R.id.username));
        assertEquals("888", text(home, R.id.linkId));
        // Mobile photo form: fbid gives the post and id gives the page.
        showLink("https://m.facebook.com/photo.php?fbid=999&id=555");
        assertEquals("999", text(home, R.id.linkId));
        // Story form: story_fbid gives the post. This is the link saved below.
        String link = "https://m.facebook.com/story.php?story_fbid=777&id=555";
        showLink(link);
        assertEquals("777", text(home, R.id.linkId));

        ((EditText) home.findViewById(R.id.title)).setText("My post");
        home.findViewById(R.id.save).performClick();
        // Saving switches the frame to PostList, which the test waits for before querying.
        waitFor(() -> frame(home) instanceof PostList);
        ParseObject post = ParseQuery.getQuery("Post").whereEqualTo("link", link).getFirst();
        assertEquals("777", post.getString("fbUniqueId"));
        // FbId joins page and post with an underscore, so 555 and 777 give 555_777.
        assertEquals("555_777", post.getString("FbId"));
        assertEquals("555", post.getString("page"));
        assertEquals("Ann's page", post.getString("pageName"));
        assertEquals("My post", post.getString("title"));
        assertEquals("1001", post.getString("createdBy"));
        assertEquals(Locale.getDefault().getCountry(), post.getString("location"));
        // The sum only shows that all three are zero together; the next line checks that each one
        // was actually written.
        assertEquals(0, post.getInt("credits") + post.getInt("likes") + post.getInt("visualization"));
        assertTrue(post.has("credits") && post.has("likes") && post.has("visualization"));
    }

    @Test
    public void mistakesAreRefused() throws Exception {
        GraphRequest.putNode("page", "A page");
        // savePost's link uses the desktop photo form with page id "page", which resolves through
        // the node registered just above.
        String added = savePost("1001", "1", 0, 0).getString("link");
        showLink(added);
        // A posts path, a photo with no album, an album part too short to hold a page id, and a
        // photo without an id parameter.
        for (String link : new String[] {"https://www.facebook.com/ann/posts/1", "https://www.facebook.com/photos/888",
                "https://www.facebook.com/photos/a.10/888/", "https://m.facebook.com/photo.php?fbid=999"}) {
            showLink(link);
            assertEquals(INVALID, ShadowToast.getTextOfLatestToast());
            // Save stays hidden after a refused link, so nothing can be stored.
            assertEquals(View.INVISIBLE, home.findViewById(R.id.save).getVisibility());
        }
        // Well-formed, but no node is registered for page 404, so it gets the same refusal.
        showLink("https://m.facebook.com/story.php?story_fbid=777&id=404");
        assertEquals(INVALID, ShadowToast.getTextOfLatestToast());

        // A link that is already stored still shows normally; the duplicate is caught only on
        // save.
        showLink(added);
        assertEquals(View.VISIBLE, home.findViewById(R.id.save).getVisibility());
        home.findViewById(R.id.save).performClick();
        // The title is checked before the duplicate lookup runs.
        assertEquals("Title required", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.title)).setText("Again");
        home.findViewById(R.id.save).performClick();
        waitFor(() -> "Link already added".equals(ShadowToast.getTextOfLatestToast()));
        // Still a single post, so the duplicate was not stored.
        assertEquals(1, ParseQuery.getQuery("Post").count());
        assertTrue(home.findViewById(R.id.clear).isEnabled());

        // With no active network the screen's net check fails before any request is made.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.show).performClick();
        assertEquals("Connection expired, try again", ShadowToast.getTextOfLatestToast());
    }
}
