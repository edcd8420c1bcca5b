package core.media.kit.common.ads;

/** Hears that an ad is ready to show. */
public interface AdListener {
    void onAdReady();
}
