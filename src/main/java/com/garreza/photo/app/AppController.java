/*
 * Runs at application start. It publishes itself through the static instance, creates the billing
 * client and loads the asset catalogue into AppData. It also starts an asynchronous fetch of the
 * shop config, whose result later fills AppData.shopConfig and appMode. Purchase updates set the
 * premium flag when the premium SKU is among them.
 */
package com.garreza.photo.app;

import android.app.Application;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import core.photo.app.api.ApiService;
import core.photo.app.helper.AssetCatalog;
import core.photo.app.helper.PremiumUtil;
import core.photo.app.helper.ShopConfig;
import core.photo.app.utils.AppData;
import d.b.a.a.BillingClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The application: connects billing when the app starts and records the premium subscription; loads the
 * material catalogue from the assets and the shop config from the app's server.
 */
public class AppController extends Application implements BillingClient.PurchasesUpdatedListener {
    public static final String PREMIUM_SKU = "sticker_premium";

    /**
     * Stays null until onCreate assigns it.
     */
    public static AppController instance;

    public BillingClient billingClient;
    public String monthlyPrice;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        billingClient = new BillingClient(this);
        try {
            // If loading throws, the error is only logged and AppData.assetCatalog keeps its
            // previous value.
            AppData.assetCatalog = AssetCatalog.load(this);
        } catch (IOException e) {
            Log.e("AppController", "no catalogue", e);
        }
        // The request completes after onCreate returns, so AppData.shopConfig and appMode keep
        // their earlier values until a response with a body arrives.
        ApiService.fetchConfig(new Callback<ShopConfig>() {
            @Override
            public void onResponse(Call<ShopConfig> call, Response<ShopConfig> response) {
                // A response without a body, or a failure, leaves both AppData fields untouched.
                if (response.body() != null) {
                    AppData.shopConfig = response.body();
                    AppData.appMode = AppData.shopConfig.getAppMode();
                }
            }

            @Override
            public void onFailure(Call<ShopConfig> call, Throwable t) {
                Log.w("AppController", "no shop config: " + t);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<String> purchasedSkus) {
        // This path only ever sets premium to true; a later update without the SKU does not clear
        // it.
        if (responseCode == BillingClient.OK && purchasedSkus.contains(PREMIUM_SKU)) {
            PremiumUtil.setPremium(this, true);
        }
    }
}
