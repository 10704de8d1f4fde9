// Stand-in for Amazon's interstitial ad: no ad network is reachable, so no ad is loaded and showing does nothing.
package com.amazon.device.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd() {
        return false;
    }
}
