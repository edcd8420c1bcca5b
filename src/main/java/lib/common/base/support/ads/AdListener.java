package lib.common.base.support.ads;

/**
 * Hears that a full-screen ad has finished (or that none was shown), so the app goes on.
 */
public interface AdListener {
    void onAdFinished();
}
