// Stand-in for AdMob's native AdLoader (an ad service, not rebuilt): it reaches no network and answers each
// request, on the main thread, with a plain placeholder native ad; past the first `fills` requests (a test may
// lower it) with "no fill" (error 3), as the real service may.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    public interface Listener {
        void onAdLoaded(UnifiedNativeAd ad);

        void onAdFailedToLoad(int errorCode);
    }

    public static int fills = Integer.MAX_VALUE;
    private final Listener listener;

    public AdLoader(Context context, Listener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (fills-- <= 0) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(3));
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(new UnifiedNativeAd("Ad", "Placeholder ad")));
    }
}
