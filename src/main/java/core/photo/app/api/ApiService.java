/*
 * Builds one Retrofit client on first use and shares it for both calls. Each fetch method enqueues
 * its request asynchronously, and the callback executor posts every answer to a main-looper
 * Handler, so callbacks may touch views.
 */
package core.photo.app.api;

import android.os.Handler;
import android.os.Looper;

import com.garreza.photo.app.AppController;

import beautyroom.light.spiral.photo.editor2.R;
import core.photo.app.helper.ShopConfig;
import core.photo.app.model.AdResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The app's server, at the base URL of the server_url setting. Answers come on the main thread.
 */
public class ApiService {
    interface Api {
        @GET("config.json")
        Call<ShopConfig> config();

        /**
         * Retrofit fills {key} into the path, so a key of "home" asks for ads/home.json relative
         * to the base URL.
         */
        @GET("ads/{key}.json")
        Call<AdResponse> ads(@Path("key") String key);
    }

    private static Api api;

    /**
     * Synchronized so two threads cannot both build a client; the server_url resource is read only
     * on this first call, through AppController.instance, which must be set by then.
     */
    private static synchronized Api api() {
        if (api == null) {
            Handler main = new Handler(Looper.getMainLooper());
            // Retrofit's builder rejects a base URL whose path does not end in "/", so the
            // server_url value must end with one.
            api = new Retrofit.Builder()
                    .baseUrl(AppController.instance.getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(main::post)
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    public static void fetchConfig(Callback<ShopConfig> callback) {
        api().config().enqueue(callback);
    }

    /** Asks for the house-ad list named key. */
    public static void fetchAds(Callback<AdResponse> callback, String key) {
        api().ads(key).enqueue(callback);
    }
}
