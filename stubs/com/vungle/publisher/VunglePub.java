// Stand-in for the Vungle SDK: no ad network is reachable, so no ad is playable and playing does nothing.
package com.vungle.publisher;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public boolean isAdPlayable() {
        return false;
    }

    public void playAd() {
    }
}
