/*
 * Base class for the Robolectric tests. Its before and after hooks reset the server tables and
 * Parse, and its static helpers drive the real app screens. Data is seeded through the app's own
 * sign-in and Parse saves, or straight into PostgreSQL through psql when many rows are needed.
 * Asynchronous results land on the main looper, so checks go through waitFor, which idles that
 * looper; frame likewise runs pending fragment transactions before it reads the frame.
 */
package solvevel.liker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.Callable;

// Tests run against the Parse server that server/run.sh starts, emptied before each test. Parse keeps static
// state and refuses a second initialize: each test ends by destroying the app's.
public abstract class LikerTest {
    @Before
    public void emptyServer() throws Exception {
        // Only tables that exist are truncated, because the pg_tables filter skips any of the four
        // that the database has not created yet.
        sql("DO $$ DECLARE t text; BEGIN FOR t IN SELECT tablename FROM pg_tables WHERE schemaname = 'public'"
                + " AND tablename IN ('_User', '_Session', 'Post', 'Like') LOOP EXECUTE format('TRUNCATE %I', t); END LOOP; END $$");
    }

    @After
    public void destroyParse() throws Exception {
        // Without ACCESS_NETWORK_STATE granted the command cache has nothing to stop, and its onDestroy fails.
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        // Both members are private, hence reflection. The queue is set to null before destroy
        // runs.
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    static void sql(String statement) throws Exception {
        // ON_ERROR_STOP makes psql exit non-zero when a statement fails, which the assertion below
        // turns into a test failure. inheritIO sends psql's output to the test log.
        Process psql = new ProcessBuilder("/usr/lib/postgresql/15/bin/psql", "-h", "127.0.0.1", "-p", "5433", "-U", "postgres",
                "-d", "liker", "-q", "-v", "ON_ERROR_STOP=1", "-c", statement).inheritIO().start();
        assertEquals(0, psql.waitFor());
    }

    // Adds users straight to the database, for counts that need many.
    static void addUsers(int count) throws Exception {
        // Each row gets a random md5 hex string as both objectId and username; a count of 99 adds
        // 99 rows.
        sql("INSERT INTO \"_User\" (\"objectId\", username, \"createdAt\", \"updatedAt\") SELECT id, id, now(), now()"
                + " FROM (SELECT md5(random()::text) AS id FROM generate_series(1, " + count + ")) ids");
    }

    // Runs the main looper, where the SDKs' callbacks arrive, until the condition holds or 20 s pass.
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after a failed check, so a condition that is already true
        // returns at once without idling.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the SDKs' network threads time to post their results before
            // the next idle.
            Thread.sleep(20);
        }
    }

    // Signs in through LoginActivity as the stand-in Facebook account facebookId.
    static LoginActivity signIn(String facebookId, String name) throws Exception {
        // Logging out first lets each call switch users; signing in as Bob and then as Ann leaves
        // Ann as the current user.
        ParseUser.logOut();
        // The token expires an hour ahead, 3,600,000 ms from now.
        AccessToken.setCurrentAccessToken(new AccessToken("token" + facebookId, facebookId, new Date(System.currentTimeMillis() + 3600000)));
        // Registers the /me node that saveNewUser reads on a first sign-in.
        GraphRequest.putNode(facebookId, name);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        // LoginActivity finishes only from open, after reaching Home or SlideActivity. Waiting for
        // isFinishing therefore waits for the whole sign-in, and a failed sign-in times out after
        // 20 s.
        waitFor(() -> login.isFinishing());
        return login;
    }

    static ParseObject savePost(String createdBy, String fbUniqueId, int credits, int visualization) throws Exception {
        ParseObject post = new ParseObject("Post");
        post.put("fbUniqueId", fbUniqueId);
        // FbId is "page_" plus the post id, so fbUniqueId "p" gives "page_p".
        post.put("FbId", "page_" + fbUniqueId);
        post.put("page", "page");
        post.put("pageName", "A page");
        post.put("title", "Post " + fbUniqueId);
        post.put("link", "https://www.facebook.com/photo.php?fbid=" + fbUniqueId + "&id=page");
        post.put("credits", credits);
        post.put("likes", 0);
        post.put("visualization", visualization);
        post.put("createdBy", createdBy);
        // save blocks until the server has stored the post, so tests can query it straight away.
        post.save();
        return post;
    }

    static void setUser(int credits, int creditsToLike, int creditsToShare) throws Exception {
        ParseUser user = ParseUser.getCurrentUser();
        user.put("credits", credits);
        user.put("creditsToLike", creditsToLike);
        user.put("creditsToShare", creditsToShare);
        user.save();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Fragment frame(Home home) {
        // Runs commits that are still queued, so the fragment just committed is the one found.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Wraps a post's objectId as an "id" argument bundle.
     */
    static Bundle postId(ParseObject post) {
        Bundle args = new Bundle();
        args.putString("id", post.getObjectId());
        return args;
    }

    // Opens Home and puts the fragment in its frame, as Home's menu does.
    static Home show(Fragment fragment) {
        // setup first adds the welcome fragment, which the replace below then swaps out.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
        frame(home);
        return home;
    }
}
