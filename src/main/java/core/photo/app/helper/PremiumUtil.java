package core.photo.app.helper;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import beautyroom.light.spiral.photo.editor2.R;

/**
 * The premium state: set when the store confirms the "sticker_premium" subscription.
 */
public class PremiumUtil {
    private static final String PREFS = "premium";
    private static final String KEY_PREMIUM = "isPremium";

    public static boolean isPremium(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PREMIUM, false);
    }

    public static void setPremium(Context context, boolean premium) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PREMIUM, premium).apply();
    }

    /** Whether the user is premium; when not, offers the subscription (the buy-premium dialog over the screen). */
    public static boolean checkPremium(FragmentActivity activity) {
        if (isPremium(activity)) {
            return true;
        }
        DialogHelper.showBuyPremiumDialog(activity, R.id.fml_preview_buy_premium_dialog, false, null);
        return false;
    }
}
