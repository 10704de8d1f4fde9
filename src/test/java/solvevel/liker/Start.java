/*
 * Walks at most five screens and ends early when a screen starts no further activity. Each screen
 * is built from its intent and given about three seconds of main-looper idling. Its visible text
 * is then printed, and the walk advances by clicking either the login button or the view with id
 * button.
 */
package solvevel.liker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

// The app's start in its host, Robolectric (./start): signs in as a stand-in Facebook account, launches the
// launcher activity from the manifest as a phone would, follows the screens it opens and prints each one.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The token expires an hour after the run starts (3 600 000 ms); its user id "100" is the
        // node that GraphRequest answers for "me", named by the next call.
        AccessToken.setCurrentAccessToken(new AccessToken("start", "100", new Date(System.currentTimeMillis() + 3600000)));
        GraphRequest.putNode("100", "Liker User");
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int step = 0; intent != null && step < 5; step++) {
            // Class.forName turns the intent's component name into the Activity subclass to build,
            // and the same intent is passed so the activity's getIntent() returns it.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle();
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            // LoginActivity advances through its login button and every other screen through a
            // view with id button; a screen without that view is only printed.
            View next = activity.findViewById(activity instanceof LoginActivity ? R.id.login_button : R.id.button);
            if (next != null) {
                next.performClick();
                settle();
            }
            // getNextStartedActivity returns null when nothing was started, which ends the loop
            // before the five-step limit.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    // Lets the server's and Facebook's answers arrive for three seconds.
    private static void settle() throws InterruptedException {
        // Idling between the sleeps runs whatever was posted to the main looper during each sleep.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A view that is not VISIBLE is skipped with its whole subtree. Non-empty text views print
     * their text, Buttons (also TextViews) in square brackets, and groups are walked child by
     * child in order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            System.out.println(view instanceof Button ? "[" + text + "]" : text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
