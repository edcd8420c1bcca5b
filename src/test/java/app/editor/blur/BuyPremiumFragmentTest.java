/*
 * Checks BuyPremiumFragment against the application's billingClient field, which each test swaps
 * for a BillingClient subclass, or null, before the fragment is shown. Overriding a lets a test
 * see the e_2 parameters the buy button passes and answer through app.onPurchasesUpdated.
 * PremiumUtil.isPremium then shows whether the app turned premium. Other tests cover the button's
 * price text and which taps dismiss the fragment.
 */
package app.editor.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import beautyroom.light.spiral.photo.editor2.R;

import com.garreza.photo.app.AppController;

import core.photo.app.helper.PremiumUtil;

import d.b.a.a.BillingClient;
import d.b.a.a.e_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyPremiumFragmentTest {
    private AppController app;
    private FragmentActivity activity;
    private final List<e_2> flows = new ArrayList<>();
    /**
     * Counted by the dismiss listener that show installs.
     */
    private int dismissals;

    @Before
    public void setUp() {
        app = (AppController) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Wraps the app's client so that each launched flow is recorded before the store answers. */
    private void recordFlows() {
        // The real client is captured first; reading app.billingClient inside a would reach the
        // wrapper itself and recurse.
        BillingClient real = app.billingClient;
        app.billingClient = new BillingClient(app) {
            @Override
            public int a(Activity host, e_2 params) {
                flows.add(params);
                return real.a(host, params);
            }
        };
    }

    private BuyPremiumFragment show(boolean lightBg) {
        BuyPremiumFragment fragment = BuyPremiumFragment.newInstance(lightBg);
        fragment.setDismissListener(() -> dismissals++);
        // add with commitNow, so the fragment's view exists and its buttons can be found as soon
        // as show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private Button buyButton() {
        return activity.findViewById(R.id.btn_buy_premium_dialog_monthly);
    }

    @Test
    public void buyLaunchesTheSubscriptionFlowWhichAnswersUnpaid() {
        recordFlows();
        show(false);
        // With no monthlyPrice set, the button keeps its plain label.
        assertEquals("BUY PREMIUM", buyButton().getText().toString());

        buyButton().performClick();
        // One click makes one call to a, with sku sticker_premium of type subs, and after it
        // returns the app is still not premium.
        assertEquals(1, flows.size());
        assertEquals("sticker_premium", flows.get(0).getSku());
        assertEquals("subs", flows.get(0).getType());
        assertFalse(PremiumUtil.isPremium(app));
    }

    @Test
    public void onlyAConfirmedPremiumPurchaseTurnsTheAppPremium() {
        // test-only store that answers paid, through the app's own purchase handling
        app.billingClient = new BillingClient(app) {
            @Override
            public int a(Activity host, e_2 params) {
                // A successful update for another sku must not grant premium; only the sku the
                // button asked for does. These assertions run inside the click, so a failure
                // surfaces from performClick.
                app.onPurchasesUpdated(BillingClient.OK, Collections.singletonList("other_sku"));
                assertFalse(PremiumUtil.isPremium(app));
                app.onPurchasesUpdated(BillingClient.OK, Collections.singletonList(params.getSku()));
                return BillingClient.OK;
            }
        };
        show(false);
        buyButton().performClick();
        assertTrue(PremiumUtil.isPremium(app));
    }

    @Test
    public void knownPriceShowsTheMonthlyOfferInBold() {
        // The price is set before the fragment is shown; the button then has two lines, and a
        // single bold span covers only the first, ending at its 16th character.
        app.monthlyPrice = "$2.99";
        show(true);
        CharSequence text = buyButton().getText();
        assertEquals("MONTHLY $2.99/MO\nStart Free Trial", text.toString());
        StyleSpan[] spans = ((Spanned) text).getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals("MONTHLY $2.99/MO".length(), ((Spanned) text).getSpanEnd(spans[0]));
    }

    @Test
    public void cancelAndOutsideDismissButTheCardDoesNot() {
        BuyPremiumFragment fragment = show(false);
        // Taps on the card itself are absorbed: no dismissal, and the fragment stays.
        activity.findViewById(R.id.ll_buy_premium_dialog).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, dismissals);
        assertTrue(fragment.isAdded());

        // Cancel dismisses once and removes the fragment; idling lets any posted removal finish
        // before isAdded is read.
        activity.findViewById(R.id.btn_buy_premium_dialog_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, dismissals);
        assertFalse(fragment.isAdded());

        BuyPremiumFragment second = show(false);
        // A tap on the fragment's root view, outside the card, dismisses too and leaves nothing in
        // the content container.
        second.getView().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, dismissals);
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void withoutBillingClientItToastsAndTheButtonKeepsItsText() {
        // With no client, showing the fragment toasts the connection error and the buy button gets
        // no click listener at all, so a click changes nothing and the button stays visible with
        // its default label.
        app.billingClient = null;
        show(false);
        assertEquals("Cannot connect to Google Play Billing. Please try again!", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.buy_premium), buyButton().getText().toString());
        buyButton().performClick();
        assertFalse(buyButton().hasOnClickListeners());
        assertEquals(View.VISIBLE, buyButton().getVisibility());
    }
}
