// Stand-in for AdMob's MobileAds (an ad service, not rebuilt): there is no ad network, so starting the SDK
// has nothing to connect to, and no ad plays sound: the app-wide mute is only kept.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean appMuted;

    public static void initialize(Context context) {
        // the placeholder ads of AdLoader and RewardedAd need no set-up
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
