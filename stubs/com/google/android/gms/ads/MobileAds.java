// Stand-in for AdMob's MobileAds (an ad service, not rebuilt): there is no ad network; starting it only
// records that the app asked.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
