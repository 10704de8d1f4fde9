// Stand-in for the AdColony SDK: no ad network is reachable, so configuring it loads nothing.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
    }
}
