package app.ads.core.nativead.loader;

/** The answer to one native-ad request. */
public interface LoadCallback {
    void onFailed();

    void onLoaded(Object adData);
}
