package core.photo.app.utils;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/** Starts the ad SDK for a screen that shows ads. */
public class AdsInitializer {
    public AdsInitializer(Activity activity) {
        MobileAds.initialize(activity);
    }
}
