// Stand-in for Play Billing's BillingClient (the library is served by no registry here). There is no store
// behind it: every purchase flow answers unpaid, and no price is known. a(activity, params) is launchBillingFlow.
package d.b.a.a;

import android.app.Activity;

import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<String> purchasedSkus);
    }

    private final PurchasesUpdatedListener listener;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public int a(Activity activity, e_2 params) {
        listener.onPurchasesUpdated(BILLING_UNAVAILABLE, Collections.<String>emptyList());
        return BILLING_UNAVAILABLE;
    }
}
