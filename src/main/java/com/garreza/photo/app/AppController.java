package com.garreza.photo.app;

import android.app.Application;

import java.util.List;

import core.photo.app.helper.PremiumUtil;
import d.b.a.a.BillingClient;

/**
 * The application: connects billing when the app starts and records the premium subscription.
 */
public class AppController extends Application implements BillingClient.PurchasesUpdatedListener {
    public static final String PREMIUM_SKU = "sticker_premium";

    public BillingClient billingClient;
    public String monthlyPrice;

    @Override
    public void onCreate() {
        super.onCreate();
        billingClient = new BillingClient(this);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<String> purchasedSkus) {
        if (responseCode == BillingClient.OK && purchasedSkus.contains(PREMIUM_SKU)) {
            PremiumUtil.setPremium(this, true);
        }
    }
}
