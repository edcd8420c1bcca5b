// Stand-in for AdMob's native AdLoader (an ad service, not rebuilt): it reaches no network and answers each
// request, on the main thread, with a plain placeholder native ad.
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

    private final Listener listener;

    public AdLoader(Context context, Listener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(new UnifiedNativeAd("Ad", "Placeholder ad")));
    }
}
