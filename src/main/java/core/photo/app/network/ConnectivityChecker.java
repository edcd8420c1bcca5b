/*
 * Requests the shop config through ApiService.fetchConfig. A response with a body replaces
 * AppData.shopConfig and copies its app mode into AppData.appMode, and ShopConfig's static getters
 * then read the new values. Both outcomes end in one broadcast carrying the success flag.
 */
package core.photo.app.network;

import android.content.Context;
import android.content.Intent;

import core.media.kit.common.receiver.ProcessResponseReceiver;
import core.photo.app.api.ApiService;
import core.photo.app.helper.ShopConfig;
import core.photo.app.utils.AppData;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Asks the app's server for its config again, keeps it, and broadcasts whether it came (PROCESS_RESPONSE). */
public class ConnectivityChecker {
    private final Context context;

    public ConnectivityChecker(Context context) {
        this.context = context;
    }

    public void check() {
        ApiService.fetchConfig(new Callback<ShopConfig>() {
            @Override
            public void onResponse(Call<ShopConfig> call, Response<ShopConfig> response) {
                // A response without a body, such as an error status, keeps the previous config
                // and reports false.
                if (response.body() != null) {
                    AppData.shopConfig = response.body();
                    AppData.appMode = AppData.shopConfig.getAppMode();
                }
                answer(response.body() != null);
            }

            @Override
            public void onFailure(Call<ShopConfig> call, Throwable t) {
                // Network or conversion errors report false too, so listeners hear back on every
                // call.
                answer(false);
            }
        });
    }

    private void answer(boolean success) {
        Intent intent = new Intent(ProcessResponseReceiver.ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(ProcessResponseReceiver.EXTRA_SUCCESS, success);
        context.sendBroadcast(intent);
    }
}
