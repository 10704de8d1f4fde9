// Stand-in for AdColony's video ad: no ad network is reachable, so no video is ever ready and showing does nothing.
package com.jirbo.adcolony;

public class AdColonyV4VCAd {
    public AdColonyV4VCAd(String zoneId) {
    }

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
