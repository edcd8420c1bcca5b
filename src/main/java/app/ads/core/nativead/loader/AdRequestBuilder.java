/*
 * Hands out one shared builder whose requests are default ad requests with no extra settings.
 */
package app.ads.core.nativead.loader;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;

/** Builds the app's ad requests. */
public class AdRequestBuilder {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AdRequestBuilder INSTANCE = new AdRequestBuilder();

    public static AdRequestBuilder getInstance() {
        return INSTANCE;
    }

    public AdRequest build(Activity activity) {
        return new AdRequest.Builder().build();
    }
}
