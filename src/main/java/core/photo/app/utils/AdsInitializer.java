package core.photo.app.utils;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/** Starts the ad SDK for a screen that shows ads; mutes its ads while another app (a picker) is in front. */
public class AdsInitializer {
    public AdsInitializer(Activity activity) {
        MobileAds.initialize(activity);
    }

    public void pause() {
        MobileAds.setAppMuted(true);
    }

    public void resume() {
        MobileAds.setAppMuted(false);
    }
}
