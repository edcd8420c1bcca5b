/*
 * Tests the home screen from its launcher activity on a tall 320 x 1000 dp screen so whole lists
 * are laid out: the material list and house ad, the update prompt for each AppData.appMode, the
 * photo, camera, collage, cut, splash, motion, beauty and shop flows, back handling, the
 * permission rationale, and the files the cut and frame editors save. A shop server is started
 * once for the class. setUp waits for AppData.shopConfig, grants storage reading and resets
 * appMode, since AppData is static and shared between tests. Flows are driven by clicking buttons
 * by label, answering the chooser started with request code 409 through pick, and checking each
 * next started intent's request code and extras.
 */
package com.garreza.photo.activity;

import static app.editor.blur.ShopTestSupport.texts;
import static app.editor.blur.ShopTestSupport.waitUntil;
import static com.garreza.photo.activity.HomeScreensTest.photo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.editor.blur.BlurEraserFragment;
import app.editor.blur.BrushTestSupport;
import app.editor.blur.MotionEraserFragment;
import app.editor.blur.ShopTestSupport;
import app.editor.blur.StickerFragment;
import beautyroom.light.spiral.photo.editor2.R;
import core.photo.app.helper.DialogHelper;
import core.photo.app.helper.PremiumUtil;
import core.photo.app.store.item.StickerItem;
import core.photo.app.utils.AppData;
import d.k.a.CropActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs, from the launcher activity, with the server stand-in running (a tall screen: whole lists). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1000dp")
public class MainActivityTest {
    /**
     * The controller is kept so the camera test can deliver a new intent to the running home
     * activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        ShopTestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        // Reading storage is granted so photo buttons go straight to the chooser; the rationale
        // test takes it away again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The home list is built from AppData.shopConfig, so no test starts before it is loaded.
        waitUntil(() -> AppData.shopConfig != null);
        // appMode is static and the update-prompt test sets it to 2 and 1, so each test starts
        // again from 0.
        AppData.appMode = 0;
    }

    private void open() {
        // setup() takes MainActivity to resumed and visible before the looper runs what it posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        idle();
    }

    private void idle() {
        // Advances the main looper's clock by 100 ms and runs everything due by then, short
        // delayed posts included, not just what is queued now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Clicks the button with this label under root (the first in layout order). */
    private void click(View root, String label) {
        // The label is the failure message, so a missing button is named in the report.
        View button = find(root, label);
        assertTrue(label, button != null);
        button.performClick();
        idle();
    }

    /**
     * Depth-first in child order, returning the first Button whose text equals the label exactly;
     * a view that is not a Button never matches, even with that text.
     */
    private static View find(View root, String label) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(label)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void click(String label) {
        click(home.getWindow().getDecorView(), label);
    }

    private void clickInSheet(String label) {
        click(home.findViewById(R.id.rlt_more_sheet), label);
    }

    /** The next screen the home screen started, checked for its request code. */
    private Intent started(int requestCode) {
        // Takes the next unread started-for-result record; with none started, next is null and
        // reading requestCode throws.
        IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /** Answers the photo chooser with this file; returns what the home screen started then (or null). */
    private Intent pick(File file) {
        // The home screen must first have started the system chooser with request code 409; the
        // answer is RESULT_OK with the file's URI as data.
        Intent chooser = started(409);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        // Flows that open a fragment instead of a screen, such as colour splash, start nothing,
        // and null is returned.
        IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    private File photo(String name) throws Exception {
        // An 80 x 40 PNG in the cache folder, red left half and green right.
        return HomeScreensTest.photo(new File(app.getCacheDir(), name), 80, 40);
    }

    private List<String> homeNames() {
        return texts(home.findViewById(R.id.rcv_shop_free_list_home), R.id.txt_material_name);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private void setOnline(boolean online) {
        // The network is reported as Wi-Fi and available, and as connected only when online is
        // true.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, online));
    }

    @Test
    public void startShowsTheHomeListWithBannerAndHouseAdThenWaitsForDataWhenBackOnline() throws Exception {
        open();
        assertEquals("Light Spiral", ((TextView) home.findViewById(R.id.txt_home_edit)).getText().toString());
        // category 1 among the config's first 6 items (Flowers, 9th, is left out); the banner at position 2
        assertEquals(Arrays.asList("Hearts", "Gold frame", "Beach", "Wood frame"), homeNames());
        RecyclerView list = home.findViewById(R.id.rcv_shop_free_list_home);
        // The house ad arrives asynchronously, so the test waits for its headline before checking
        // that position 2 holds the ad card, whose root id is tnaRoot.
        waitUntil(() -> texts(list, R.id.ad_headline).equals(Arrays.asList("Collage Maker")));
        assertEquals(R.id.tnaRoot, list.getLayoutManager().findViewByPosition(2).getId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnMore).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rlt_home_loading_list).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.viewNoneNetwork).getVisibility());

        // Reopened offline, the home screen shows the no-network view, and a connectivity
        // broadcast while still offline shows no toast.
        setOnline(false);
        open();
        assertEquals(View.VISIBLE, home.findViewById(R.id.viewNoneNetwork).getVisibility());
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(ShadowToast.getLatestToast());
        // Once online, the same broadcast shows "Waiting for data", unregisters the receiver (its
        // field becomes null) and starts processing; the test waits for the processing broadcast
        // that reports success.
        setOnline(true);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("Waiting for data", ShadowToast.getTextOfLatestToast());
        assertNull(home.connectivityReceiver);
        waitUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(intent ->
                "com.frmart.photoframe.PROCESS_RESPONSE".equals(intent.getAction()) && intent.getBooleanExtra("success", false)));
    }

    @Test
    public void updatePromptIsForcedInMode2AndOptionalInMode1() {
        // The mode 2 prompt hides its negative button, so it cannot be dismissed; its positive
        // button opens the store page for the app's own package and finishes the home screen.
        AppData.appMode = 2;
        open();
        AlertDialog forced = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(home.isFinishing());

        AppData.appMode = 1;
        open();
        // Mode 1 shows the prompt and resets AppData.appMode to 0; its negative button dismisses
        // it and the home screen stays open.
        AlertDialog optional = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(optional.isShowing());
        assertEquals(0, AppData.appMode);
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(optional.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeItemsOpenThePreviewTheFrameEditorOrTheCutScreen() throws Exception {
        for (StickerItem item : AppData.assetCatalog.getItems()) {
            if (item.getName().equals("Beach")) item.setType(2); // its pack is on the device
        }
        open();
        RecyclerView list = home.findViewById(R.id.rcv_shop_free_list_home);
        // A tap on Hearts opens the preview fragment rather than a photo chooser.
        ShopTestSupport.rowWith(list, R.id.txt_material_name, "Hearts").performClick();
        idle();
        assertTrue(DialogHelper.findPreviewFragment(home).isVisible());

        // Wood frame asks for a photo, then opens the frame editor with shop true, typeItem
        // "frame" and the package name.
        ShopTestSupport.rowWith(list, R.id.txt_material_name, "Wood frame").performClick();
        Intent frame = pick(photo("frame.png"));
        assertEquals(FrameEditorActivity.class.getName(), screen(frame));
        assertTrue(frame.getBooleanExtra("shop", false));
        assertEquals("frame", frame.getStringExtra("typeItem"));
        assertEquals("wood_frame", frame.getStringExtra("package"));

        // Beach, now type 2, goes to the cut screen instead, with from -3 and typeItem
        // "background".
        ShopTestSupport.rowWith(list, R.id.txt_material_name, "Beach").performClick();
        Intent cut = pick(photo("beach.png"));
        assertEquals(CutActivity.class.getName(), screen(cut));
        assertEquals(-3, cut.getIntExtra("from", 0));
        assertEquals("background", cut.getStringExtra("typeItem"));
        assertEquals("beach", cut.getStringExtra("package"));
    }

    @Test
    public void photoCameraAndEditMoreOpenTheFrameEditorWithThePhotoAndItsOrientation() throws Exception {
        open();
        File turned = HomeScreensTest.photo(new File(app.getCacheDir(), "turned.jpg"), 80, 40);
        // The EXIF tag says rotate 90, which must arrive as orientationImage 90 in the editor
        // intent.
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        click("Photo");
        Intent editor = pick(turned);
        assertEquals(FrameEditorActivity.class.getName(), screen(editor));
        assertEquals(turned.getPath(), editor.getStringExtra("selectedImagePath"));
        assertEquals(90, editor.getIntExtra("orientationImage", 0));
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
        assertFalse(editor.getBooleanExtra("shop", true));
        // An OK result with null data from the editor must be taken without error before the
        // camera flow goes on.
        shadowOf(home).receiveResult(editor, Activity.RESULT_OK, null); // an editor's OK with no data

        click("Camera");
        // Camera starts the capture intent with request code 509 and a content URI as
        // EXTRA_OUTPUT.
        Intent camera = started(509);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The shot is written to this cache file before the result comes back, and the editor then
        // opens with that file's path, so the home screen reads the capture from it.
        File shot = HomeScreensTest.photo(new File(app.getCacheDir(), "tmppic141218.jpg"), 80, 40);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertEquals(shot.getPath(), started(404).getStringExtra("selectedImagePath"));

        // A new intent with editMore true and a path opens the editor with request code 404 and no
        // chooser; the orientation again comes from the EXIF tag.
        controller.newIntent(new Intent(home, MainActivity.class).putExtra("editMore", true).putExtra("imagePath", turned.getPath()));
        Intent more = started(404);
        assertEquals(turned.getPath(), more.getStringExtra("selectedImagePath"));
        assertEquals(90, more.getIntExtra("orientationImage", 0));
    }

    /** The device's photos, as the media provider lists them. */
    public static class Photos extends ContentProvider {
        /**
         * Each row is id, file path, album name and orientation, in the order of the columns list
         * in query; static, so both tests that use it clear and refill it first.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Maps each requested column to its place in a row, so every requested column must be
            // one of these four. Selection, arguments and sort order are ignored: each query
            // returns all rows in list order, and any album filtering happens in the app.
            List<String> columns = Arrays.asList(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row[columns.indexOf(projection[i])];
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/jpeg, whatever the file's real format.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void collagePicksPhotosInAlbumTabsThenOpensTheCollageWithThem() throws Exception {
        Photos.rows.clear();
        Photos.rows.add(new Object[]{41L, photo("a.png").getPath(), "Camera", 0});
        // Two albums, Camera and Screenshots; the screenshot is turned by 90.
        Photos.rows.add(new Object[]{42L, photo("b.png").getPath(), "Screenshots", 90});
        Robolectric.setupContentProvider(Photos.class, "media");
        open();
        click("Collage");
        assertTrue(DialogHelper.findGalleryFragment(home).isVisible());
        TabLayout tabs = home.findViewById(R.id.tab_gallery_albums);
        // The tabs are All followed by each album name in row order.
        assertEquals(Arrays.asList("All", "Camera", "Screenshots"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        RecyclerView grid = home.findViewById(R.id.rcv_gallery_photos);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertFalse(home.findViewById(R.id.btn_gallery_done).isEnabled());
        // Child 1 (id 42) is picked before child 0 (id 41); the id and orientation arrays follow
        // picking order, not list order.
        grid.getChildAt(1).performClick();
        grid.getChildAt(0).performClick();
        home.findViewById(R.id.btn_gallery_done).performClick();
        Intent collage = started(404);
        assertEquals(CollageArtActivity.class.getName(), screen(collage));
        assertArrayEquals(new long[]{42, 41}, collage.getLongArrayExtra("photo_id_list"));
        assertArrayEquals(new int[]{90, 0}, collage.getIntArrayExtra("photo_orientation_list"));
        assertEquals(CollageArtActivity.FROM_MAIN, collage.getIntExtra("wherefrom", 0));

        // The Screenshots tab keeps its single photo although the provider returns both rows.
        tabs.getTabAt(2).select();
        idle();
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void cutCropsThroughTheCropScreenThenOpensTheCutScreenAndACancelledCropOpensNothing() throws Exception {
        open();
        click("Cut");
        Intent crop = pick(photo("cut.png"));
        assertEquals(CropActivity.class.getName(), screen(crop));
        // The crop screen is built from the intent the home screen sent, and its Crop result is
        // handed back as the home screen's activity result.
        CropActivity cropScreen = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        click(cropScreen.getWindow().getDecorView(), "Crop");
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        idle();
        Intent cut = started(404);
        assertEquals(CutActivity.class.getName(), screen(cut));
        assertEquals(-5, cut.getIntExtra("from", 0));
        // The crop of the 80 x 40 picture is stored as the app file tmp191119, 40 x 40, with red
        // at (5, 20) and green at (35, 20).
        Bitmap square = BitmapFactory.decodeFile(home.getFileStreamPath("tmp191119").getPath());
        assertEquals(40, square.getWidth());
        assertEquals(40, square.getHeight());
        assertTrue(Color.red(square.getPixel(5, 20)) > 200 && Color.green(square.getPixel(35, 20)) > 200);

        click("Cut photo");
        Intent crop2 = pick(photo("cut2.png"));
        // A cancelled crop and result code 96 each start nothing; only the later OK, even with an
        // empty intent, opens the cut screen with from -4.
        shadowOf(home).receiveResult(crop2, Activity.RESULT_CANCELED, null);
        shadowOf(home).receiveResult(crop2, 96, new Intent()); // the crop screen's error
        idle();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        shadowOf(home).receiveResult(crop2, Activity.RESULT_OK, new Intent());
        assertEquals(-4, started(404).getIntExtra("from", 0));

        // Cut edit skips cropping: the pick opens the cut screen with from -3 and the photo's
        // path.
        click("Cut edit");
        File photo = photo("edit.png");
        Intent edit = pick(photo);
        assertEquals(-3, edit.getIntExtra("from", 0));
        assertEquals(photo.getPath(), edit.getStringExtra("path"));
        // Cut and share sends no from extra at all.
        clickInSheet("Cut and share");
        Intent share = pick(photo);
        assertEquals(CutActivity.class.getName(), screen(share));
        assertFalse(share.hasExtra("from"));
        assertEquals(photo.getPath(), share.getStringExtra("path"));
    }

    private File savedPicture(Intent share) {
        // The share screen gets the saved file's path in KEY_CHOOSE, and the file must sit
        // directly in the app's external Pictures folder.
        assertEquals(SaveAndShareActivity.class.getName(), screen(share));
        File saved = new File(share.getStringExtra("KEY_CHOOSE"));
        assertEquals(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        return saved;
    }

    @Test
    public void colourSplashAndMotionSaveTheResultAndCloseAndBackWithChangesAsksToDiscard() throws Exception {
        open();
        clickInSheet("Colour splash");
        // Colour splash opens a fragment on the home screen, so nothing is started after the pick.
        assertNull(pick(photo("splash.png")));
        BlurEraserFragment splash = DialogHelper.findBlurFragment(home);
        assertTrue(splash.isVisible());
        int mid = splash.editor.photo.getHeight() / 2; // grey, and red again where brushed
        // The brush runs along the middle row from x = 20 to 30 in editor coordinates; the saved
        // pixel (25, mid) comes back red, while (width - 10, mid), in the green half, stays grey
        // with red and green within 20.
        BrushTestSupport.stroke(splash.editor, splash.editor.matrix, 20, mid, 30, mid);
        splash.btnSave.performClick();
        idle();
        // Saving starts the share screen with request code 204 and closes the splash fragment.
        Bitmap saved = BitmapFactory.decodeFile(savedPicture(started(204)).getPath());
        assertTrue(Color.red(saved.getPixel(25, mid)) > 200 && Color.green(saved.getPixel(25, mid)) < 60);
        int grey = saved.getPixel(saved.getWidth() - 10, mid);
        assertTrue(Math.abs(Color.red(grey) - Color.green(grey)) < 20);
        assertNull(DialogHelper.findBlurFragment(home));

        // The motion picture is as wide as the display and 200 high.
        int width = home.getWindowManager().getDefaultDisplay().getWidth();
        File lasso = new File(app.getCacheDir(), "motion.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(lasso)) {
            BrushTestSupport.picture(width, 200, Color.BLUE, Color.RED, 200, 80, 230, 110).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        clickInSheet("Motion");
        pick(lasso);
        MotionEraserFragment motion = DialogHelper.findMotionFragment(home);
        // Back with the motion tool open asks to discard, and yes closes the fragment.
        home.onBackPressed();
        AlertDialog discard = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Discard the unsaved changes?", message(discard));
        discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(DialogHelper.findMotionFragment(home));

        clickInSheet("Motion");
        pick(lasso);
        motion = DialogHelper.findMotionFragment(home);
        // The stroke walks around the box from (195, 75) to (235, 115) and back to (195, 76), one
        // pixel short of its start, enclosing the area 200..230 by 80..110 passed to picture;
        // after apply, the saved picture is red at (215, 95) inside it.
        BrushTestSupport.stroke(motion.drawView, null, 195, 75, 235, 75, 235, 115, 195, 115, 195, 76);
        home.findViewById(R.id.button_apply_action).performClick();
        idle();
        Bitmap trail = BitmapFactory.decodeFile(savedPicture(started(204)).getPath());
        assertTrue(Color.red(trail.getPixel(215, 95)) > 200);
        assertNull(DialogHelper.findMotionFragment(home));
    }

    @Test
    public void beautyAndHairColourOfferPremiumThenOpenTheBodyEditorWithThePhoto() throws Exception {
        open();
        click("Beauty");
        assertTrue(DialogHelper.findBuyPremiumFragment(home).isVisible()); // billing answers unpaid
        assertFalse(PremiumUtil.isPremium(home));
        File photo = photo("body.png");
        // With the premium offer still open, the pick opens the body editor anyway, with the path
        // and HairColor false.
        Intent body = pick(photo);
        assertEquals(SlimBodyActivity.class.getName(), screen(body));
        assertEquals(photo.getPath(), body.getStringExtra("path"));
        assertFalse(body.getBooleanExtra("HairColor", false));

        // Hair colour from the sheet opens the same screen with HairColor true.
        clickInSheet("Hair colour");
        Intent hair = pick(photo);
        assertEquals(SlimBodyActivity.class.getName(), screen(hair));
        assertTrue(hair.getBooleanExtra("HairColor", false));
    }

    @Test
    public void shopOpensAndAFinishedDownloadOrARemovedMaterialLeavesTheHomeList() throws Exception {
        open();
        home.findViewById(R.id.btnMore).performClick();
        idle();
        assertTrue(DialogHelper.findShopFragment(home).isVisible());
        RecyclerView shopList = home.findViewById(R.id.rcvShopMaterial);
        ShopTestSupport.rowWith(shopList, R.id.txt_material_name, "Hearts").performClick();
        idle();
        // Preview pages are tagged "preview" plus their index; page 0's download button is
        // pressed.
        TextView download = home.findViewById(R.id.vpg_preview_img).findViewWithTag("preview0").findViewById(R.id.txt_preview_download);
        download.performClick();
        // A downloaded material leaves the home list, and its shop row then reads USE.
        waitUntil(() -> !homeNames().contains("Hearts"));
        idle();
        assertEquals("USE", ((TextView) ShopTestSupport.rowWith(shopList, R.id.txt_material_name, "Hearts")
                .findViewById(R.id.txt_material_state)).getText().toString());

        // The local broadcast removes gold_frame from the home list by package name, leaving Beach
        // and Wood frame.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("remove-material-broadcastintent")
                .putExtra("packageNameSticker", "gold_frame"));
        idle();
        assertEquals(Arrays.asList("Beach", "Wood frame"), homeNames());
    }

    @Test
    public void moreSheetAndBackGoToTheTopmostFragmentInOrderThenTwoBacksExit() throws Exception {
        open();
        View sheet = home.findViewById(R.id.rlt_more_sheet);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
        // More shows the bottom sheet expanded, and back collapses it rather than leaving.
        click("More");
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
        home.onBackPressed();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        click("More");
        // Collage from the sheet hides the sheet and opens the gallery; Shop then opens over it.
        clickInSheet("Collage");
        assertEquals(View.GONE, sheet.getVisibility());
        click("Shop");
        assertTrue(DialogHelper.findGalleryFragment(home).isVisible());
        assertTrue(DialogHelper.findShopFragment(home).isVisible());

        home.onBackPressed(); // the gallery comes before the shop in the order
        idle();
        assertNull(DialogHelper.findGalleryFragment(home));
        assertTrue(DialogHelper.findShopFragment(home).isVisible());
        home.onBackPressed();
        idle();
        assertNull(DialogHelper.findShopFragment(home));

        // With nothing open, the first back only toasts. After 2100 ms that press has expired, so
        // the next back counts as a first press again and the one right after it exits.
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void collectionStoreAndThePermissionRationaleProceedOrCancel() throws Exception {
        open();
        click("My pictures");
        // My pictures opens the collection screen and Store the store page for the app's package,
        // both as plain starts.
        assertEquals(GalleryActivity.class.getName(), screen(shadowOf(home).getNextStartedActivity()));
        click("Store");
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());

        // With the permission denied and a rationale due, Photo shows the rationale, and its
        // negative button requests nothing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        click("Photo");
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("The app reads your photos so that you can edit them.", message(rationale));
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(home).getLastRequestedPermission());

        click("Photo");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button requests the permission, which Robolectric records as a started
        // activity with ACTION_REQUEST_PERMISSIONS under the same request code; granting and
        // reporting the result then opens the chooser.
        int request = shadowOf(home).getLastRequestedPermission().requestCode;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(request).getAction());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(request, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, started(409).getAction());
    }

    @Test
    public void aDownloadInTheHomePreviewKeepsItsPagesSoUseOpensTheEditorAndSwipingWorks() throws Exception {
        open();
        ShopTestSupport.rowWith(home.findViewById(R.id.rcv_shop_free_list_home), R.id.txt_material_name, "Gold frame").performClick();
        idle();
        ViewPager pager = home.findViewById(R.id.vpg_preview_img);
        // The download is pressed on page 1; afterwards the same page's button reads USE, so the
        // pager kept its pages through the list change.
        pager.findViewWithTag("preview1").findViewById(R.id.txt_preview_download).performClick();
        waitUntil(() -> !homeNames().contains("Gold frame"));
        idle();
        TextView use = pager.findViewWithTag("preview1").findViewById(R.id.txt_preview_download);
        assertEquals("USE", use.getText().toString());
        use.performClick();
        idle();
        Intent editor = pick(photo("gold.png"));
        assertEquals(FrameEditorActivity.class.getName(), screen(editor));
        assertEquals("gold_frame", editor.getStringExtra("package"));
        // The right arrow still moves the pager, from page 1 to 2.
        home.findViewById(R.id.imv_preview_arrow_right).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aTapOnTheHouseAdsInstallButtonOpensTheStorePage() throws Exception {
        open();
        RecyclerView list = home.findViewById(R.id.rcv_shop_free_list_home);
        waitUntil(() -> texts(list, R.id.ad_headline).equals(Arrays.asList("Collage Maker")));
        View card = home.findViewById(R.id.tnaRoot);
        View install = card.findViewById(R.id.ad_call_to_action);
        int[] at = new int[2], from = new int[2];
        install.getLocationInWindow(at);
        card.getLocationInWindow(from);
        // The tap point is the middle of the install button in the card's own coordinates, worked
        // out from both views' window positions.
        float x = at[0] - from[0] + install.getWidth() / 2f, y = at[1] - from[1] + install.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // DOWN and, 50 ms later, UP are sent to the card, not the button, so the card's touch
        // handling must pass the tap on; the store page for the ad's app then opens.
        card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals("market://details?id=org.placeholder.collagemaker", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void cutCropsAPhotoTurnedByItsExifUpright() throws Exception {
        open();
        File turned = photo("turned_cut.jpg");
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The EXIF turn is applied before cropping, so the 80 x 40 picture comes out 40 wide.
        click("Cut");
        CropActivity cropScreen = Robolectric.buildActivity(CropActivity.class, pick(turned)).setup().get();
        click(cropScreen.getWindow().getDecorView(), "Crop");
        Bitmap square = BitmapFactory.decodeFile(home.getFileStreamPath("tmp191119").getPath());
        assertEquals(40, square.getWidth());
        assertTrue(Color.red(square.getPixel(20, 5)) > 200 && Color.green(square.getPixel(20, 35)) > 200); // left half on top
    }

    /** In the open shop: name → download → USE → the photo; the editor that opens (the preview is closed again). */
    private Intent useFromShop(String name, File photo) throws Exception {
        ShopTestSupport.rowWith(home.findViewById(R.id.rcvShopMaterial), R.id.txt_material_name, name).performClick();
        idle();
        ViewPager pager = home.findViewById(R.id.vpg_preview_img);
        // The button on the page now shown, tagged "preview" plus the current index.
        TextView button = pager.findViewWithTag("preview" + pager.getCurrentItem()).findViewById(R.id.txt_preview_download);
        button.performClick();
        // The first click downloads; once the label reads USE the second click asks for a photo,
        // and back then closes the preview.
        waitUntil(() -> button.getText().toString().equals("USE"));
        button.performClick();
        Intent editor = pick(photo);
        home.onBackPressed();
        idle();
        return editor;
    }

    /** The cut screen of this intent, after a stroke that erases around picture pixel (10, 20) and Save. */
    private CutActivity cutAndSave(Intent intent) {
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        idle();
        BrushTestSupport.stroke(cut.editor, cut.editor.matrix, 10, 20, 11, 21);
        cut.findViewById(R.id.btn_cut_save).performClick();
        return cut;
    }

    private static void assertColor(int expected, int actual) {
        // Checks blue, green and red (shifts 0, 8 and 16), each under 40 apart, ignoring alpha;
        // the actual colour in hex is the failure message.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 40);
        }
    }

    @Test
    public void shopStickerPacksOpenTheStickerToolAtTheirOwnPage() throws Exception {
        open();
        home.findViewById(R.id.btnMore).performClick();
        idle();
        // Opens the shop's sticker topic.
        ShopTestSupport.rowWith(home.findViewById(R.id.rcvTopicMaterial), R.id.txt_topic_name, "sticker").performClick();
        idle();
        for (String name : new String[]{"Smiles", "Hearts"}) { // both downloaded: one of them is not the first page
            Intent intent = useFromShop(name, photo(name + ".png"));
            FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
            idle();
            StickerFragment stickers = (StickerFragment) editor.tool;
            // The editor opens the sticker tool at the pack's own page, titled with the name in
            // lower case.
            assertEquals(name.toLowerCase(), stickers.pagerAdapter.getPageTitle(stickers.viewPager.getCurrentItem()));
        }
    }

    @Test
    public void aFrameWithoutDownloadShowsOverThePhotoWhileAToolIsOpenAndIsSavedInTheJpeg() throws Exception {
        open();
        ShopTestSupport.rowWith(home.findViewById(R.id.rcv_shop_free_list_home), R.id.txt_material_name, "Wood frame").performClick();
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, pick(photo("wood.png"))).setup().get();
        idle();
        // Without a download the frame editor opens with the sticker tool, and the frame is
        // already drawn over the photo.
        assertTrue(editor.tool instanceof StickerFragment);
        Bitmap shown = Bitmap.createBitmap(editor.photoView.getWidth(), editor.photoView.getHeight(), Bitmap.Config.ARGB_8888);
        editor.photoView.draw(new Canvas(shown));
        float[] edge = {4, 20};
        // Photo pixel (4, 20) mapped through imageMatrix gives where it shows in photoView.
        editor.imageMatrix.mapPoints(edge);
        assertColor(0x78461e, shown.getPixel((int) edge[0], (int) edge[1]));
        editor.findViewById(R.id.frame_save).performClick();
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getData().getPath());
        // the 64 x 64 ring of 8 px (assets/materials/wood_frame.png) stretched to the 80 x 40 photo
        assertColor(0x78461e, saved.getPixel(4, 20));
        // Stretching the 64 x 64 ring to 80 x 40 scales x by 1.25 and y by 0.625, so its 8 px
        // border becomes 10 px at the sides and 5 px at top and bottom: (4, 20) and (60, 2) fall
        // in it, while (20, 20) and (60, 20) show the red and green photo inside.
        assertColor(0x78461e, saved.getPixel(60, 2));
        assertColor(Color.RED, saved.getPixel(20, 20));
        assertColor(Color.GREEN, saved.getPixel(60, 20));
    }

    @Test
    public void aDownloadedBackgroundShowsWhereTheCutErasesAndIsSavedUnderIt() throws Exception {
        open();
        home.findViewById(R.id.btnMore).performClick();
        idle();
        CutActivity cut = cutAndSave(useFromShop("Beach", photo("beach.png")));
        Bitmap png = BitmapFactory.decodeFile(shadowOf(cut).getResultIntent().getData().getPath());
        // The erased pixel (10, 20) shows the background, while (30, 20), still in the photo's red
        // half, is unchanged.
        assertEquals(0xff3caae6, png.getPixel(10, 20));
        assertEquals(Color.RED, png.getPixel(30, 20));
        assertEquals(CutActivity.class.getName(), screen(shadowOf(cut).getNextStartedActivity())); // no share screen after it
    }

    @Test
    public void cutAndShareOpensTheShareScreenWithTheSavedPng() throws Exception {
        open();
        clickInSheet("Cut and share");
        CutActivity cut = cutAndSave(pick(photo("share.png")));
        Intent shareScreen = shadowOf(cut).getNextStartedActivity();
        File saved = savedPicture(shareScreen);
        // The share screen gets the same file the cut screen returned, and the erased pixel (10,
        // 20) is fully transparent in the PNG.
        assertEquals(shadowOf(cut).getResultIntent().getData().getPath(), saved.getPath());
        assertEquals(0, Color.alpha(BitmapFactory.decodeFile(saved.getPath()).getPixel(10, 20)));
        SaveAndShareActivity share = Robolectric.buildActivity(SaveAndShareActivity.class, shareScreen).setup().get();
        CollagePenAndSaveTest.forgetFileProviderRoots();
        share.share();
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing wraps a send intent as EXTRA_INTENT, and its type must be image/png.
        assertEquals("image/png", send.getType());
    }
}
