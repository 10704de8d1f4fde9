/*
 * Hosts the signed-in screens in one frame, swapping fragments from the options menu, and holds
 * what those fragments share: the user's credit count, a running like count and the ad objects.
 * onCreate builds the ad objects and adds the first fragment only on a fresh start. Fragments call
 * back into the activity through the public getters and setters. Credits are read from the current
 * Parse user, so getCredits must run before getLocaleCredits or setCreditsText can show a fresh
 * figure.
 */
package solvevel.liker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.amazon.device.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.parse.ParseUser;
import com.vungle.publisher.VunglePub;

public class Home extends FragmentActivity {
    private Fragment curr;
    private TextView creditsText;
    private int credits;
    private int likes;
    private VunglePub vunglePub;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        creditsText = (TextView) findViewById(R.id.credits);

        // Configures AdColony with the same zone ID that isAvailable later asks about.
        AdColony.configure(this, "version:1.0,store:google", EarnFragment.APP_ID, EarnFragment.ZONE_ID);
        vunglePub = VunglePub.getInstance();
        interstitialAd = new InterstitialAd(this);
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);

        // Only on a fresh start: after recreation the fragment manager restores the frame's
        // fragment itself, and adding here again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame, new ContentFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when nobody is signed in, because getCredits calls getInt on the current user
        // and would throw on null.
        if (ParseUser.getCurrentUser() != null) {
            getCredits();
            setCreditsText();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        // Any item not matched here, such as the home item, falls back to the welcome
        // ContentFragment.
        switch (item.getItemId()) {
            case R.id.menu_earn:
                fragment = new EarnFragment();
                break;
            case R.id.menu_posts:
                fragment = new PostList();
                break;
            case R.id.menu_add:
                fragment = new AddLink();
                break;
            case R.id.menu_credits:
                fragment = new CreditsFragment();
                break;
            default:
                fragment = new ContentFragment();
        }
        // replace drops the frame's current fragment, so the frame holds one screen at a time.
        // Nothing goes on the back stack, so Back leaves the activity rather than returning to the
        // previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
        return true;
    }

    public boolean netCheck() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // False both when the system reports no active network and when one exists but is not
        // connected.
        return info != null && info.isConnected();
    }

    public void setCurr(Fragment fragment) {
        curr = fragment;
    }

    // Adds n to the user's credits, saves them, and keeps the local figure equal to the user's.
    public void setUserCredits(int n) {
        ParseUser user = ParseUser.getCurrentUser();
        // increment changes the local value at once and is saved as an add rather than a set, so
        // getCredits below already sees the new sum.
        user.increment("credits", n);
        user.saveInBackground();
        getCredits();
    }

    public int getCredits() {
        // Reads the field from the user object held on the device, without making a request.
        credits = ParseUser.getCurrentUser().getInt("credits");
        return credits;
    }

    public int getLocaleCredits() {
        return credits;
    }

    public void setCreditsText() {
        // For example, with 12 credits and a credits string of "Credits", this shows "Credits:
        // 12".
        creditsText.setText(getString(R.string.credits) + ": " + credits);
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int n) {
        // Adds n to the count rather than setting it. The field starts at 0 with each new
        // activity.
        likes += n;
    }

    public VunglePub getVunglePub() {
        return vunglePub;
    }

    public boolean isAmazonLoaded() {
        // isReady stays false until an Amazon ad has loaded.
        return interstitialAd.isReady();
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public com.google.android.gms.ads.InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    // True when AdColony has a video ready for the zone.
    public boolean isAvailable() {
        // Builds a new ad object on every call, used only to ask whether a video is ready.
        return new AdColonyV4VCAd(EarnFragment.ZONE_ID).isReady();
    }
}
