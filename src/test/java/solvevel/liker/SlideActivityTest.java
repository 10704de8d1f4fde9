/*
 * Checks SlideActivity's pager. It has five pages, and back steps one page toward the first
 * without finishing the activity at page 0. Its button starts Home.
 */
package solvevel.liker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideActivityTest extends LikerTest {
    @Test
    public void fivePagesBackStepsOnePageAndTheButtonOpensHome() {
        SlideActivity activity = Robolectric.buildActivity(SlideActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        activity.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        // The second of these presses comes at page 0, where the pager must stay at 0 and the
        // activity must not finish.
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(false, activity.isFinishing());

        activity.findViewById(R.id.button).performClick();
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
