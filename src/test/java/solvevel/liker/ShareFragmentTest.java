/*
 * Tests ShareFragment opened for a freshly saved post. It covers the plus and minus stepper for
 * the amount to share and its caps under different balances. It also checks a save that returns to
 * PostFragment with updated credits, or, when the post is gone, re-enables save and shows a toast.
 */
package solvevel.liker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest extends LikerTest {
    /**
     * Each call saves a new post under account "1" and shows a fresh ShareFragment for it, so the
     * tests sign in as "1" before calling it.
     */
    private Home open() throws Exception {
        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(postId(savePost("1", "p", 3, 0)));
        return show(fragment);
    }

    private static String clickPlus(Home home, int times) {
        for (int i = 0; i < times; i++) {
            home.findViewById(R.id.creditsToSharePlusButton).performClick();
        }
        return text(home, R.id.creditsToShareEditText);
    }

    @Test
    public void saveSharesTheAmountTakesTheAnswerFromTheCreditsAndGoesBackOrFreesTheButtonsOnFailure() throws Exception {
        signIn("1", "Ann");
        setUser(10, 10, 0);
        addUsers(3);
        final Home home = open();
        ((EditText) home.findViewById(R.id.creditsToShareEditText)).setText("");
        // With the field emptied, minus must leave 0 rather than fail on the blank text.
        home.findViewById(R.id.creditsToShareMinusButton).performClick();
        assertEquals("0", text(home, R.id.creditsToShareEditText));
        assertEquals("6", clickPlus(home, 9));

        home.findViewById(R.id.save).performClick();
        waitFor(() -> frame(home) instanceof PostFragment);
        assertEquals("Credits: 7", text(home, R.id.credits));

        final Home gone = open();
        // Emptying the Post table through SQL removes the post behind the open fragment, so the
        // following save must fail.
        sql("TRUNCATE \"Post\"");
        gone.findViewById(R.id.save).performClick();
        waitFor(() -> gone.findViewById(R.id.save).isEnabled());
        assertEquals("Connection expired, try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plusNeedsCreditsToLikeTwiceCreditsToShareAndTheAmountAndCredits() throws Exception {
        signIn("1", "Ann");
        setUser(1, 10, 2);
        Home home = open();
        ((EditText) home.findViewById(R.id.creditsToShareEditText)).setText("3");
        // From a typed 3, only one of the two taps takes effect, so the test expects the cap at 4
        // for this balance.
        assertEquals("4", clickPlus(home, 2));

        // Each balance gets a new open(), so every case starts from a newly shown fragment and a
        // new post rather than the previous amount.
        setUser(1, 0, 0);
        home = open();
        assertEquals("1", clickPlus(home, 1));

        setUser(0, 10, 0);
        home = open();
        assertEquals("0", clickPlus(home, 1));
    }
}
