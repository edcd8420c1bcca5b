package app.ads.core.reward.video;

/** Hears whether the user watched a rewarded ad to its reward. */
public interface AdListener {
    void onRewarded(boolean success);
}
