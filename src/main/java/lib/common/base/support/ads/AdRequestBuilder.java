package lib.common.base.support.ads;

import android.content.Context;

/**
 * Builds the request of a banner: the app it is for.
 */
public class AdRequestBuilder {
    public static class Request {
        public final String packageName;

        Request(String packageName) {
            this.packageName = packageName;
        }
    }

    public static AdRequestBuilder builder() {
        return new AdRequestBuilder();
    }

    public Request build(Context context) {
        return new Request(context.getPackageName());
    }
}
