/*
 * Requests a single native ad with the Google Mobile Ads loader and passes the outcome to a
 * LoadCallback: the ad itself when one arrives, or a plain failure signal otherwise.
 */
package app.ads.core.nativead.loader;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Loads one native ad and hands it to the callback. */
public class AdLoader {
    public static void load(Activity activity, AdRequest request, LoadCallback callback) {
        new com.google.android.gms.ads.AdLoader(activity, new com.google.android.gms.ads.AdLoader.Listener() {
            @Override
            public void onAdLoaded(UnifiedNativeAd ad) {
                callback.onLoaded(ad);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error code is dropped, so the callback only learns that loading failed.
                callback.onFailed();
            }
        }).loadAd(request);
    }
}
