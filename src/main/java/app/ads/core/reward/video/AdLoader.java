package app.ads.core.reward.video;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * One rewarded video at a time: initRewardedAd loads it and sets who hears the reward; showRewardedAd shows
 * the loaded one, or says that none is loaded yet.
 */
public class AdLoader {
    private static RewardedAd loadedAd;
    private static AdListener rewardListener;

    public static void initRewardedAd(Activity activity, AdListener listener) {
        rewardListener = listener;
        RewardedAd.load(activity, new AdRequest.Builder().build(), ad -> loadedAd = ad);
    }

    public static void showRewardedAd(Activity activity, AdCallback callback) {
        RewardedAd ad = loadedAd;
        if (ad == null) {
            callback.onAdNotLoaded();
            return;
        }
        loadedAd = null;
        callback.onAdShown();
        AdListener listener = rewardListener;
        ad.show(activity, amount -> {
            if (listener != null) {
                listener.onRewarded(amount > 0);
            }
        });
    }
}
