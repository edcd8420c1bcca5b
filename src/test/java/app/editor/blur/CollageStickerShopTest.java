/*
 * Follows a sticker pack from the shop into the collage editor under Robolectric, against the
 * server that ShopTestSupport starts once for the class. ShopActivity, opened for stickers with
 * request 2311, downloads Hearts and sets a result intent naming the pack. CollageArtActivity's
 * shop button starts ShopActivity for a result only while a network is active, and delivering that
 * same result back turns the sticker pager to the pack's page.
 */
package app.editor.blur;

import static app.editor.blur.ShopTestSupport.rowWith;
import static app.editor.blur.ShopTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import beautyroom.light.spiral.photo.editor2.R;

import com.garreza.photo.activity.CollageArtActivity;
import com.garreza.photo.activity.ShopActivity;

import core.photo.app.utils.AppData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollageStickerShopTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ShopTestSupport.startServer();
    }

    /**
     * Preview pages are tagged "preview" plus their index, so this finds the download button on
     * the page the pager is showing.
     */
    private static TextView previewButton(Activity host) {
        ViewPager pager = host.findViewById(R.id.vpg_preview_img);
        return pager.findViewWithTag("preview" + pager.getCurrentItem()).findViewById(R.id.txt_preview_download);
    }

    @Test
    public void aPackDownloadedInTheShopComesBackToTheCollagesStickerList() throws Exception {
        // AppData.shopConfig is static and filled asynchronously, so the shop is opened only once
        // it is set.
        waitUntil(() -> AppData.shopConfig != null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("is_frame_shop", false).putExtra("request", 2311);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        rowWith(shop.findViewById(R.id.rcvShopMaterial), R.id.txt_material_name, "Hearts").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        previewButton(shop).performClick();
        // The result is set when the download finishes, so the test polls for it; it carries
        // RESULT_OK, is_download_completed and the pack name in is_use_sticker.
        waitUntil(() -> shadowOf(shop).getResultIntent() != null);
        Intent downloaded = shadowOf(shop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertTrue(downloaded.getBooleanExtra("is_download_completed", false));
        assertEquals("hearts", downloaded.getStringExtra("is_use_sticker"));
        // once downloaded, "use" hands the pack back and closes the shop
        previewButton(shop).performClick();
        // With the pack on disk, a second tap finishes the shop and keeps hearts in the result.
        assertTrue(shop.isFinishing());
        assertEquals("hearts", shadowOf(shop).getResultIntent().getStringExtra("is_use_sticker"));

        // The collage editor is given a real 40 x 30 PNG in the cache directory as its selected
        // image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent collageIntent = new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class)
                .putExtra("selected_image_path", photo.getAbsolutePath());
        CollageArtActivity collage = Robolectric.buildActivity(CollageArtActivity.class, collageIntent).setup().get();
        // The sticker shop fragment and its pager are set up asynchronously.
        waitUntil(() -> collage.shopFragment != null && collage.shopFragment.viewPager != null);
        // offline, the shop button only says so; online it opens the shop on its sticker section
        ConnectivityManager network = (ConnectivityManager) collage.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to restore the connection after the offline check.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // performClick returns true, so a listener ran, yet only the connection_error toast
        // appears and no activity is started.
        assertTrue(collage.findViewById(R.id.btn_sticker_shop).performClick());
        assertEquals(collage.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(collage).getNextStartedActivity());
        shadowOf(network).setActiveNetworkInfo(online);
        assertTrue(collage.findViewById(R.id.btn_sticker_shop).performClick());
        ShadowActivity.IntentForResult toShop = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), toShop.intent.getComponent().getClassName());
        // The shop is opened on its sticker section: is_frame_shop is read with a true default, so
        // a missing extra would fail this check.
        assertFalse(toShop.intent.getBooleanExtra("is_frame_shop", true));
        // The earlier shop result is replayed as the answer, after which the collage shows the
        // hearts page in its sticker pager.
        shadowOf(collage).receiveResult(toShop.intent, Activity.RESULT_OK, downloaded);
        int page = collage.shopFragment.viewPager.getCurrentItem();
        assertEquals("hearts", collage.shopFragment.pagerAdapter.getPageTitle(page));
    }
}
