/*
 * Exercises the material shop inside ShopHostActivity, which exposes the shop fragment and records
 * the items handed to it in selected and downloaded. Each test waits for the static
 * AppData.shopConfig from the server that ShopTestSupport starts, builds a fresh host and idles
 * the main looper; some tests build their own host after changing ads or connectivity. Helpers
 * read the material list and the current preview page's button. The tests cover paging, topic
 * filters, search, ads, previews, downloads into the /s/ directory, premium gating and My
 * materials.
 */
package app.editor.blur;

import static app.editor.blur.ShopTestSupport.rowWith;
import static app.editor.blur.ShopTestSupport.texts;
import static app.editor.blur.ShopTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import beautyroom.light.spiral.photo.editor2.R;
import com.garreza.photo.app.AppController;
import core.photo.app.helper.DialogHelper;
import core.photo.app.helper.PremiumUtil;
import core.photo.app.utils.AppData;
import core.photo.app.utils.FileUtils;
import d.b.a.a.BillingClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialShopTest {
    /**
     * Built in openShop; tests that need other conditions replace it with a host of their own.
     */
    private ShopHostActivity host;

    @BeforeClass
    public static void startServer() throws Exception {
        ShopTestSupport.startServer();
    }

    @Before
    public void openShop() throws Exception {
        waitUntil(() -> AppData.shopConfig != null);
        host = Robolectric.buildActivity(ShopHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return host.findViewById(R.id.rcvShopMaterial);
    }

    private List<String> names() {
        return texts(list(), R.id.txt_material_name);
    }

    /**
     * Clicks the row whose name matches, then idles so that the preview or selection it triggers
     * is in place.
     */
    private void tapMaterial(String name) {
        rowWith(list(), R.id.txt_material_name, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView previewButton() {
        ViewPager pager = host.findViewById(R.id.vpg_preview_img);
        return pager.findViewWithTag("preview" + pager.getCurrentItem()).findViewById(R.id.txt_preview_download);
    }

    @Test
    public void browsePagesFiltersByTopicAndSearches() throws Exception {
        // first page of 4, with the native-ad rows at 2 (the stand-in's placeholder ads)
        assertEquals(Arrays.asList("Hearts", "Stars", "Gold frame", "Beach"), names());
        // A single native ad row shows among the first page's four materials.
        assertEquals(Arrays.asList("Ad"), texts(list(), R.id.txt_native_headline));

        NestedScrollView scroll = host.findViewById(R.id.nestedScrollView);
        // Scrolling to the bottom of the NestedScrollView loads the next page after a second of
        // idle time, giving 7 materials and a second ad row.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(7, names().size());
        assertEquals(2, texts(list(), R.id.txt_native_headline).size());

        RecyclerView topics = host.findViewById(R.id.rcvTopicMaterial);
        View frameTopic = rowWith(topics, R.id.txt_topic_name, "frame");
        // A topic tap filters to that topic's materials; tapping the same topic again clears the
        // filter and returns the first page.
        frameTopic.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Gold frame", "Wood frame"), names());
        frameTopic.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Hearts", "Stars", "Gold frame", "Beach"), names());

        ((EditText) host.findViewById(R.id.edt_sticker_shop_search)).setText("NIGHT");
        // Search ignores case, so "NIGHT" finds "Night sky", and it is not applied at once, so the
        // test polls; a query with no match shows viewNoneData.
        waitUntil(() -> names().equals(Arrays.asList("Night sky")));
        ((EditText) host.findViewById(R.id.edt_sticker_shop_search)).setText("zzz");
        waitUntil(() -> host.findViewById(R.id.viewNoneData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theAdsThatLoadedShowWhenTheLastAdRequestFails() {
        // AdLoader.fills is static, so it is reset in finally for the other tests even if building
        // the host throws; with one fill allowed, the one ad that loaded still shows.
        com.google.android.gms.ads.AdLoader.fills = 1;
        try {
            host = Robolectric.buildActivity(ShopHostActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            com.google.android.gms.ads.AdLoader.fills = Integer.MAX_VALUE;
        }
        assertEquals(Arrays.asList("Ad"), texts(list(), R.id.txt_native_headline));
    }

    @Test
    public void myMaterialsClosedBeforeItsAdAnswersOrJustAfterItShows() throws Exception {
        View open = host.findViewById(R.id.buttonDownload);
        // The first opening is closed at once, before its ad can answer;
        // executePendingTransactions makes each open and close take effect immediately.
        open.performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        DialogHelper.findDownloadedFragment(host).getView().findViewById(R.id.btn_back).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        open.performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        DownloadedMaterialFragment mine = DialogHelper.findDownloadedFragment(host);
        // The second opening waits for its ad to show and is closed right after; in both cases My
        // materials goes away and the shop is visible again.
        waitUntil(() -> mine.adContainer.getVisibility() == View.VISIBLE);
        mine.getView().findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(DialogHelper.findDownloadedFragment(host));
        assertTrue(host.shop.isVisible());
    }

    @Test
    public void withoutConnectionTheShopShowsTheNoConnectionView() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity is cut before a new host is built, so the shop starts offline: the
        // no-connection view shows, the My materials button is invisible and the list has no
        // adapter.
        shadowOf(cm).setActiveNetworkInfo(null);
        host = Robolectric.buildActivity(ShopHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.viewNoConnected).getVisibility());
        assertEquals(View.INVISIBLE, host.findViewById(R.id.buttonDownload).getVisibility());
        assertNull(list().getAdapter());
    }

    @Test
    public void houseAdShowsTheOtherAppAndOpensItsStorePage() throws Exception {
        // The house ad row arrives asynchronously; its call to action starts an activity whose
        // data string is checked below.
        waitUntil(() -> texts(list(), R.id.ad_headline).equals(Arrays.asList("Collage Maker")));
        assertEquals(Arrays.asList("Grids for your photos"), texts(list(), R.id.ad_body));
        assertEquals(Arrays.asList("INSTALL"), texts(list(), R.id.ad_call_to_action));
        list().findViewById(R.id.ad_call_to_action).performClick();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals("market://details?id=org.placeholder.collagemaker", store.getDataString());
    }

    @Test
    public void previewOpensAtTheTappedItemAndArrowsHideAtTheEnds() {
        // Stars is the second material, so the preview opens at index 1 with the left arrow shown.
        tapMaterial("Stars");
        ViewPager pager = host.findViewById(R.id.vpg_preview_img);
        View left = host.findViewById(R.id.imv_preview_arrow_left);
        View right = host.findViewById(R.id.imv_preview_arrow_right);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, left.getVisibility());
        left.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, left.getVisibility());
        for (int i = 0; i < 3; i++) right.performClick();
        // Three right taps reach index 3, the last of the four previews, where the right arrow
        // hides; browsing the preview hands nothing to the host.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertTrue(host.selected.isEmpty());
    }

    @Test
    public void freeItemDownloadsAfterTheRewardedAdWhereStickerPacksAreRead() throws Exception {
        tapMaterial("Hearts");
        // A free item asks for a rewarded video, and the download is reported once it finishes.
        assertEquals("WATCH A VIDEO TO DOWNLOAD", previewButton().getText().toString());
        previewButton().performClick();
        waitUntil(() -> !host.downloaded.isEmpty());
        assertEquals("Hearts", host.downloaded.get(0).getName());
        // Downloaded materials are reported with type 2, and the pack is stored under /s/ as a
        // directory of images plus a .dat file of the same name.
        assertEquals(2, host.downloaded.get(0).getType());
        assertEquals("USE", previewButton().getText().toString());
        File pack = new File(FileUtils.getDirectory(host, "/s/", ""), "hearts");
        assertEquals(Arrays.asList("1.png", "2.png"), sorted(pack.list()));
        assertTrue(new File(pack.getPath() + ".dat").isFile());

        // once on disk, the button hands the item to the host instead of downloading again
        previewButton().performClick();
        // A second tap, now on USE, hands the item to host.selected and does not download again.
        assertEquals("Hearts", host.selected.get(0).getName());
        assertEquals(1, host.downloaded.size());
    }

    @Test
    public void premiumItemAsksToBuyAndStaysLockedForUnpaidUser() {
        tapMaterial("Stars");
        // For an unpaid user a premium item offers the upgrade, which opens BuyPremiumFragment
        // above the preview.
        assertEquals("UPGRADE TO PREMIUM", previewButton().getText().toString());
        previewButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BuyPremiumFragment buy = DialogHelper.findBuyPremiumFragment(host);
        assertTrue(buy.isVisible());
        assertTrue(DialogHelper.findPreviewFragment(host).isVisible());

        // Buying without a paid answer and then cancelling closes the dialog and changes nothing:
        // the catalogue's second item keeps type 1 and no stars directory is written.
        host.findViewById(R.id.btn_buy_premium_dialog_monthly).performClick();
        host.findViewById(R.id.btn_buy_premium_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(buy.isAdded());
        assertFalse(PremiumUtil.isPremium(host));
        assertEquals("UPGRADE TO PREMIUM", previewButton().getText().toString());
        assertEquals(1, AppData.assetCatalog.getItems().get(1).getType());
        assertFalse(new File(FileUtils.getDirectory(host, "/s/", ""), "stars").exists());
    }

    @Test
    public void paidUserDownloadsAPremiumItemWithoutAnAd() throws Exception {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        // A successful purchase update for PREMIUM_SKU makes the user premium, so the button reads
        // DOWNLOAD and the pack is fetched without an ad.
        app.onPurchasesUpdated(BillingClient.OK, Collections.singletonList(AppController.PREMIUM_SKU));
        tapMaterial("Stars");
        assertEquals("DOWNLOAD", previewButton().getText().toString());
        previewButton().performClick();
        waitUntil(() -> !host.downloaded.isEmpty());
        assertEquals("Stars", host.downloaded.get(0).getName());
        assertTrue(new File(FileUtils.getDirectory(host, "/s/", ""), "stars/1.png").isFile());
    }

    @Test
    public void tappingALocalItemHandsItToTheHost() {
        // Wood frame is only on the second page, so the list is scrolled first; this local item
        // goes to the host directly, without a preview.
        NestedScrollView scroll = host.findViewById(R.id.nestedScrollView);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapMaterial("Wood frame");
        assertEquals("Wood frame", host.selected.get(0).getName());
        assertNull(DialogHelper.findPreviewFragment(host));
    }

    @Test
    public void backClosesThePreviewFirstThenTheShop() {
        tapMaterial("Hearts");
        // The first back closes only the preview and returns false; the second returns true and
        // removes the shop.
        assertFalse(host.shop.handleBack());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogHelper.findPreviewFragment(host));
        assertTrue(host.shop.isAdded());
        assertTrue(host.shop.handleBack());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.shop.isAdded());
    }

    @Test
    public void myMaterialsListsFiltersUsesAndRemovesDownloads() throws Exception {
        for (String name : new String[]{"Hearts", "Beach"}) {
            tapMaterial(name);
            previewButton().performClick();
            // count is captured per download, so each wait ends when that item is reported;
            // handleBack closes the preview before the next tap.
            int count = host.downloaded.size();
            waitUntil(() -> host.downloaded.size() == count + 1);
            DialogHelper.findPreviewFragment(host).handleBack();
            shadowOf(Looper.getMainLooper()).idle();
        }
        host.findViewById(R.id.buttonDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView mine = host.findViewById(R.id.rcvMaterialDownloaded);
        assertEquals(2, mine.getAdapter().getItemCount());

        View downloadedView = DialogHelper.findDownloadedFragment(host).getView();
        // The background topic in My materials leaves only Beach; tapping Beach hands it to the
        // host, and a second topic tap shows both downloads again.
        View background = rowWith(downloadedView.findViewById(R.id.rcvTopicMaterial), R.id.txt_topic_name, "background");
        background.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Beach"), texts(mine, R.id.txt_material_name));
        rowWith(mine, R.id.txt_material_name, "Beach").performClick();
        assertEquals("Beach", host.selected.get(0).getName());
        background.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mine.getAdapter().getItemCount());

        List<String> removed = new ArrayList<>();
        // Removing a pack broadcasts its directory name under packageNameSticker and deletes both
        // the directory and its .dat file.
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removed.add(intent.getStringExtra("packageNameSticker"));
            }
        }, new IntentFilter("remove-material-broadcastintent"));
        rowWith(mine, R.id.txt_material_name, "Hearts").findViewById(R.id.btn_remove_material).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("hearts"), removed);
        assertEquals(1, mine.getAdapter().getItemCount());
        File packs = FileUtils.getDirectory(host, "/s/", "");
        assertFalse(new File(packs, "hearts").exists());
        assertFalse(new File(packs, "hearts.dat").exists());

        // back closes My materials to the shop
        downloadedView.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogHelper.findDownloadedFragment(host));
        assertTrue(host.shop.isVisible());
    }

    /**
     * File.list gives no order, so the names are sorted into natural order before comparing.
     */
    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        list.sort(null);
        return list;
    }
}
