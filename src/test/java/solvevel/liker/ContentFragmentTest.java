/*
 * Checks the welcome screen that Home opens with. It greets the signed-in user by name, shows the
 * total user count, and shows the message only while that count is at most 100. The signed-in user
 * plus 99 added users make 100; one more makes 101, which hides the message.
 */
package solvevel.liker;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentFragmentTest extends LikerTest {
    @Test
    public void welcomeShowsTheNameTheUsersAndTheMessageAt100UsersOrFewer() throws Exception {
        signIn("1001", "Ann Lee");
        addUsers(99);
        // setup runs the full lifecycle, so Home adds its first fragment, the welcome screen.
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        waitFor(() -> home.findViewById(R.id.users).getVisibility() == View.VISIBLE);
        assertEquals("Ann Lee", ((TextView) home.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.hiTextView).getVisibility());
        assertEquals("100", ((TextView) home.findViewById(R.id.users)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.textView).getVisibility());

        addUsers(1);
        // A new Home, so a new welcome screen queries the count again and sees 101.
        final Home later = Robolectric.buildActivity(Home.class).setup().get();
        waitFor(() -> later.findViewById(R.id.users).getVisibility() == View.VISIBLE);
        assertEquals("101", ((TextView) later.findViewById(R.id.users)).getText().toString());
        assertEquals(View.INVISIBLE, later.findViewById(R.id.textView).getVisibility());
    }
}
