package app.ads.core.reward.video;

/** Hears whether a rewarded ad could be shown. */
public interface AdCallback {
    void onAdShown();

    void onAdNotLoaded();
}
