package solvevel.liker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.Parse;

import org.junit.After;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

// Parse keeps static state and refuses a second initialize: each test ends by destroying the app's.
public abstract class LikerTest {
    @After
    public void destroyParse() throws Exception {
        // Without ACCESS_NETWORK_STATE granted the command cache has nothing to stop, and its onDestroy fails.
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    // Runs the main looper, where the SDKs' callbacks arrive, until the condition holds or 20 s pass.
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
