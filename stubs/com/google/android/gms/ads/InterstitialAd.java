// Stand-in for AdMob's interstitial ad: no ad network is reachable, so no ad is loaded and showing does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
