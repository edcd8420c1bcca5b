// Stand-in for AdMob's MobileAds (an ad service, not rebuilt): there is no ad network, so starting the SDK
// has nothing to connect to.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
        // the placeholder ads of AdLoader and RewardedAd need no set-up
    }
}
