/*
 * Checks Home itself. With no signed-in user, setting it up starts LoginActivity. For a signed-in
 * user, the header shows the saved credits and each menu item puts its screen in the frame.
 * Without a network, opening the credits screen shows the connection toast.
 */
package solvevel.liker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends LikerTest {
    @Test
    public void withNobodySignedInHomeOpensLogin() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // getNextStartedActivity reads the intent Home started during setup, without launching it.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuOpensTheScreensAndTheCreditsShowWithoutNetworkTheyRefuse() throws Exception {
        signIn("1", "Ann");
        setUser(4, 0, 0);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals("Credits: 4", text(home, R.id.credits));
        // Items and screens are paired by index.
        int[] items = {R.id.menu_earn, R.id.menu_posts, R.id.menu_add, R.id.menu_credits, R.id.menu_home};
        Class<?>[] screens = {EarnFragment.class, PostList.class, AddLink.class, CreditsFragment.class, ContentFragment.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            assertEquals(screens[i], frame(home).getClass());
        }

        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.menu_credits);
        // frame runs the pending transaction, so the screen's own net check runs before the toast
        // is read.
        frame(home);
        assertEquals("Connection expired, try again", ShadowToast.getTextOfLatestToast());
    }
}
