/*
 * Robolectric tests that drive the collage screen through its buttons and touch events, then check
 * the outcome in the rendered bitmap, the saved JPEG, the intents it starts and the state that
 * survives recreation. Each test opens a collage through helpers shared with CollageStickersTest,
 * acts on the screen, and waits with settle() or a bounded sleep-and-settle loop before asserting.
 * Small helpers here cover a pen stroke, per-channel colour comparison and text placement. A
 * static grid-lock flag and FileProvider's process-wide root cache are reset so that earlier tests
 * do not change later ones.
 */
package com.garreza.photo.activity;

import static com.garreza.photo.activity.CollageStickersTest.at;
import static com.garreza.photo.activity.CollageStickersTest.click;
import static com.garreza.photo.activity.CollageStickersTest.drawn;
import static com.garreza.photo.activity.CollageStickersTest.open;
import static com.garreza.photo.activity.CollageStickersTest.settle;
import static com.garreza.photo.activity.CollageStickersTest.slide;
import static com.garreza.photo.activity.CollageStickersTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.collage.lib.base.common.image.storage.StorageUtils;
import app.editor.blur.TextFragment;
import app.editor.core.widget.sticker.StickerView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import editor.decor.lib.graphics.draw.item.DecorateItem;

import beautyroom.light.spiral.photo.editor2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The collage's text, pen, save and share, cancel and back, and recreation, each from its button.
 */
@RunWith(RobolectricTestRunner.class)
public class CollagePenAndSaveTest {
    /**
     * Runs both before and after every test, because the flag is static and would otherwise carry
     * over from whichever test ran last.
     */
    @Before
    @After
    public void unlock() {
        // the text button also flips the grid lock, which all collages share
        CollageArtActivity.isGridLocked = false;
    }

    /** FileProvider keeps an authority's roots for the process, and each test has its own files' folder. */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is a private static field, so it is read reflectively with get(null); clearing it
        // makes the provider resolve its roots again against the current test's files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A horizontal stroke with the finger on the pen's layer. */
    static void stroke(CollageArtActivity a, float y) {
        // Goes from x 60 to 260 through two moves at one height, so the pixels the tests read at x
        // 100 lie under the first segment.
        touch(a.overlayFrame, MotionEvent.ACTION_DOWN, new float[]{60, y});
        touch(a.overlayFrame, MotionEvent.ACTION_MOVE, new float[]{160, y});
        touch(a.overlayFrame, MotionEvent.ACTION_MOVE, new float[]{260, y});
        touch(a.overlayFrame, MotionEvent.ACTION_UP, new float[]{260, y});
    }

    /** src at alpha over dst, as one channel each. */
    static boolean over(int src, int alpha, int dst, int actual) {
        // Checks red, green and blue (shifts 16, 8, 0) against the blend s*alpha + d*(255-alpha),
        // divided by 255, with a tolerance of 3 and alpha ignored; for example s 253, d 0, alpha
        // 200 gives 198, so 195 to 201 pass.
        int[] shifts = {16, 8, 0};
        for (int shift : shifts) {
            int s = src >> shift & 255, d = dst >> shift & 255;
            if (Math.abs((s * alpha + d * (255 - alpha)) / 255 - (actual >> shift & 255)) > 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Depth-first search in child order that returns the first SeekBar found, or null when the
     * tree holds none; the loop condition skips views that are not groups.
     */
    static SeekBar firstSeekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = firstSeekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void thePenDrawsInTheChosenColourAndTransparencyAndUndoAndRedoGoOneStrokeAtATime() throws Exception {
        // under1 and under2 are read before any drawing, so they hold the collage alone at the two
        // rows the strokes will cross.
        CollageArtActivity a = open(2);
        int under1 = drawn(a).getPixel(100, 150), under2 = drawn(a).getPixel(100, 300);
        click(a, R.id.button_mirror_pen);
        // Child 8 of the flipper is the one the pen button shows.
        assertEquals(8, a.flipper.getDisplayedChild());

        click(a, R.id.btn_pen_color);
        RecyclerView colors = a.findViewById(R.id.list_color);
        assertEquals(View.VISIBLE, colors.getVisibility());
        // Item 5 of the colour list is the pen colour that the first check expects.
        assertTrue(colors.getChildAt(5).performClick());
        stroke(a, 150);
        // the slider's 100 gives alpha 200
        assertTrue(over(Color.parseColor("#FDD835"), 200, under1, drawn(a).getPixel(100, 150)));

        // "more": the colour wheel's hue 240 is blue; the transparency slider at 50 gives alpha 100
        assertTrue(colors.getChildAt(colors.getAdapter().getItemCount() - 1).performClick());
        // The last item of the list opens the colour wheel, which is the most recent dialog at
        // this point.
        AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first SeekBar in the dialog's view tree is the one that sets the hue.
        firstSeekBar(wheel.getWindow().getDecorView()).setProgress(240);
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(a, R.id.btn_transparent_pen);
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_transparent).getVisibility());
        slide(a, R.id.seek_bar, 50);
        stroke(a, 300);
        assertTrue(over(Color.BLUE, 100, under2, drawn(a).getPixel(100, 300)));

        // Undo removes only the newest stroke: the blue row returns to its original pixel, and the
        // yellow row stays blended.
        click(a, R.id.btn_pen_left);
        assertEquals(under2, drawn(a).getPixel(100, 300));
        assertTrue(over(Color.parseColor("#FDD835"), 200, under1, drawn(a).getPixel(100, 150)));
        click(a, R.id.btn_pen_left);
        assertEquals(under1, drawn(a).getPixel(100, 150));
        // Redo restores strokes in the order they were drawn: first the yellow one (the blue row
        // is still bare), then the blue one.
        click(a, R.id.btn_pen_right);
        assertTrue(over(Color.parseColor("#FDD835"), 200, under1, drawn(a).getPixel(100, 150)));
        assertEquals(under2, drawn(a).getPixel(100, 300));
        click(a, R.id.btn_pen_right);
        assertTrue(over(Color.BLUE, 100, under2, drawn(a).getPixel(100, 300)));
    }

    /** Channels within tolerance (the JPEG's noise). */
    static boolean near(int expected, int actual) {
        // Each channel must differ by less than 12, and alpha is not compared; 255 against 244
        // passes, but 255 against 243 fails.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    @Test
    public void saveRendersTheCellsStickerAndStrokeIntoAJpegThatTheShareScreenSends() throws Exception {
        CollageArtActivity a = open(2);
        StickerView s = CollageStickersTest.addSticker(a, 0);
        // a motion-blur trail under the sticker (downwards)
        CollageStickersTest.tap(a.stickerContainer, at(s, 0, 0));
        click(a, R.id.btn_sticker_motion_blur);
        slide(a, R.id.seekbar_sticker_motion_blur_distance, 20);
        slide(a, R.id.seekbar_sticker_motion_blur_angle, 200);
        click(a, R.id.btn_motion_blur_sticker_done);
        click(a, R.id.button_mirror_pen);
        stroke(a, 350);
        // The screen is captured before saving, so pixels that come from the stroke or the blur
        // trail can be compared with what was shown.
        Bitmap screen = drawn(a);
        click(a, R.id.button_save_collage_image);
        ShadowActivity.IntentForResult share = null;
        // Polls at most 300 times with a 10 ms sleep and a settle, about three seconds; if no
        // activity is started, share stays null and the next line fails with a
        // NullPointerException.
        for (int i = 0; i < 300 && share == null; i++) {
            Thread.sleep(10);
            settle();
            share = shadowOf(a).getNextStartedActivityForResult();
        }
        assertEquals(SaveAndShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // The share screen receives the saved file's path in the KEY_CHOOSE extra.
        String path = share.intent.getStringExtra("KEY_CHOOSE");
        assertTrue(path.startsWith(StorageUtils.getSavePath(a)) && path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // the saved collage is the collage area (from cellWidth, cellHeight) scaled up
        float ratio = saved.getWidth() / (float) a.displayWidth;
        float[] trail = at(s, -16, 40);
        // The probes are the sticker's two halves, the pen stroke, two cell pixels of fixed
        // colour, and a point 40 below the sticker where the blur trail lies.
        float[][] points = {at(s, -16, 0), at(s, 16, 0), {100, 350}, {260, 300}, {60, 200}, trail};
        int[] expected = {Color.MAGENTA, Color.CYAN, screen.getPixel(100, 350), Color.GREEN, Color.RED, screen.getPixel((int) trail[0], (int) trail[1])};
        for (int i = 0; i < points.length; i++) {
            // Screen points become saved-image points by subtracting the collage's offset
            // (cellWidth, cellHeight) and then scaling; for example, with cellWidth 10 and ratio
            // 2, screen x 100 becomes (100-10)*2 = 180.
            int x = (int) ((points[i][0] - a.collageView.cellWidth) * ratio), y = (int) ((points[i][1] - a.collageView.cellHeight) * ratio);
            assertTrue("point " + i, near(expected[i], saved.getPixel(x, y)));
        }
        // The stroke's pixel must differ from plain red, so matching the screen there shows that
        // the stroke itself reached the file.
        assertTrue(!near(Color.RED, screen.getPixel(100, 350)));
        // The trail pixel must be neither cell colour, so the match at probe 5 comes from the blur
        // and not from the cell underneath.
        assertTrue(!near(Color.RED, expected[5]) && !near(Color.GREEN, expected[5]));

        // Must run before the share screen starts, because this test's files folder differs from
        // the one cached by an earlier test.
        forgetFileProviderRoots();
        SaveAndShareActivity shareScreen = Robolectric.buildActivity(SaveAndShareActivity.class, share.intent).setup().get();
        ViewGroup root = shareScreen.findViewById(android.R.id.content);
        // The second child of the content view's first child is the control that sends the image.
        assertTrue(((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick());
        // The started activity is a chooser, and EXTRA_INTENT holds the actual send intent it
        // wraps.
        Intent send = shadowOf(shareScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(a.getPackageName() + ".collage.files", stream.getAuthority());
    }

    @Test
    public void aSaveThatCannotWriteItsFileOpensNoShareScreen() throws Exception {
        CollageArtActivity a = open(2);
        // a file where the pictures' folder should be
        File folder = new File(StorageUtils.getSavePath(a));
        // A plain file is put where the save folder should be, so the save cannot write its JPEG
        // inside it.
        folder.delete();
        new FileOutputStream(folder).close();
        click(a, R.id.button_save_collage_image);
        // Waits, for at most about three seconds, while the saving dialog is still showing,
        // instead of waiting for an activity that should never start.
        for (int i = 0; i < 300 && CollageArtActivity.getSavingDialog(a).isShowing(); i++) {
            Thread.sleep(10);
            settle();
        }
        // One more settle runs any work posted after the dialog closed, before the checks for no
        // start and no finish.
        settle();
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
        assertTrue(!a.isFinishing());
    }

    /**
     * Asserts that the most recent dialog is showing with the discard-changes message, and returns
     * it so the caller can press a button.
     */
    static AlertDialog discardDialog(CollageArtActivity a) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(a.getString(R.string.discard_unsave_change), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void cancelAsksBeforeClosingAndBackClosesTheOpenLayersFirst() throws Exception {
        CollageArtActivity a = open(2);
        click(a, R.id.button_cancel_collage_image);
        // The negative button keeps the activity open.
        discardDialog(a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(!a.isFinishing());

        click(a, R.id.button_mirror_text);
        // Back first removes the text tool's fragment.
        a.onBackPressed();
        settle();
        assertEquals(null, a.getSupportFragmentManager().findFragmentById(R.id.collage_text_view_fragment_container));
        StickerView s = CollageStickersTest.addSticker(a, 0);
        CollageStickersTest.tap(a.stickerContainer, at(s, 0, 0));
        click(a, R.id.btn_sticker_motion_blur);
        // Back from the motion-blur panel returns to the sticker's option panel rather than
        // closing the sticker editor.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.ll_sticker_edit_motion_blur).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sticker_edit_option).getVisibility());
        // A second back closes the sticker editor and also deselects the sticker.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.fl_sticker_edit).getVisibility());
        assertTrue(!s.isViewSelected());
        click(a, R.id.button_mirror_pen);
        a.onBackPressed();
        // Back from the pen returns the flipper to child 9 without raising a dialog; the latest
        // dialog is still the dismissed discard dialog.
        assertEquals(9, a.flipper.getDisplayedChild());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        a.onBackPressed();
        // With no layer left open, back asks before closing, and the positive button finishes the
        // activity.
        discardDialog(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void recreationKeepsTheCollagesLayoutAndItsStickers() throws Exception {
        CollageArtActivity a = open(3);
        click(a, R.id.button_collage_layout);
        // Picks the layout at position 1, which the recreated activity must report as currentIndex
        // 1.
        assertTrue(a.gridList.getChildAt(1).performClick());
        settle();
        StickerView s = CollageStickersTest.addSticker(a, 0);
        // Drags the sticker 30 right and 40 up, so the restored position differs from where the
        // sticker was first placed.
        CollageStickersTest.drag(a.stickerContainer, at(s, 0, 0), new float[]{at(s, 0, 0)[0] + 30, at(s, 0, 0)[1] - 40});
        // The half positions are taken after the drag and compared exactly after recreation, which
        // shows that the moved place was restored.
        float[] left = at(s, -16, 0), right = at(s, 16, 0);
        Bitmap before = drawn(a);

        CollageArtActivity b = CollageStickersTest.loaded(CollageStickersTest.controller.recreate().get());
        assertTrue(b != a);
        assertEquals(1, b.collageView.currentIndex);
        assertEquals(1, b.stickerContainer.getChildCount());
        // the tool row stays at the footer's bottom
        assertEquals(b.findViewById(R.id.collage_footer_container).getHeight(), b.findViewById(R.id.collage_footer_scrollview).getBottom());
        Bitmap after = drawn(b);
        assertEquals(Color.MAGENTA, after.getPixel((int) left[0], (int) left[1]));
        assertEquals(Color.CYAN, after.getPixel((int) right[0], (int) right[1]));
        // Three sample pixels away from the sticker must be identical before and after, so the
        // cells' images came back unchanged.
        for (int[] p : new int[][]{{40, 150}, {280, 150}, {160, 380}}) {
            assertEquals(before.getPixel(p[0], p[1]), after.getPixel(p[0], p[1]));
        }
    }

    /** The pixels of a colour (within a tolerance) inside a rectangle. */
    static int count(Bitmap b, RectF r, int color) {
        int n = 0;
        // The rectangle is clamped to the bitmap; left and top are truncated and right and bottom
        // are exclusive, so a rectangle off the image counts 0.
        for (int x = Math.max(0, (int) r.left); x < Math.min(b.getWidth(), r.right); x++) {
            for (int y = Math.max(0, (int) r.top); y < Math.min(b.getHeight(), r.bottom); y++) {
                n += near(color, b.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    /** Where the text lies on screen. */
    static RectF textOnScreen(DecorateView text) {
        DecorateItem item = text.getData();
        // The box is the text's width by 1.3 times its size in the item's own space; for example,
        // width 50 and size 20 give 50 by 26 before mapping, and mapRect then gives axis-aligned
        // screen bounds.
        RectF r = new RectF(0, 0, item.paint.measureText(item.text), item.paint.getTextSize() * 1.3F);
        item.getMatrix().mapRect(r);
        return r;
    }

    /** Writes the text in the text tool, in the colour grid's colour at index 3, and confirms it. */
    static DecorateView addText(CollageArtActivity a, String text) {
        click(a, R.id.button_mirror_text);
        TextFragment tool = a.textPopupHelper.textFragment;
        // The text tool must be the fragment shown in the collage's container while editing.
        assertEquals(tool, a.getSupportFragmentManager().findFragmentById(R.id.collage_text_view_fragment_container));
        tool.textEditText.setText(text);
        // Position and id 3 choose the colour grid's fourth entry, as if it had been tapped.
        tool.gridViewColor.performItemClick(null, 3, 3);
        assertTrue(tool.imageViewOk.performClick());
        settle();
        assertEquals(null, a.getSupportFragmentManager().findFragmentById(R.id.collage_text_view_fragment_container));
        // The newest view in the sticker container is the text that was just confirmed.
        return (DecorateView) a.stickerContainer.getChildAt(a.stickerContainer.getChildCount() - 1);
    }

    @Test
    public void aTextFromTheTextToolLandsOverTheCollageIsSavedAndStaysAfterRecreation() throws Exception {
        CollageArtActivity a = open(2);
        DecorateView text = addText(a, "HELLO");
        int color = text.getData().paint.getColor();
        // A non-white colour lets the pixel counts tell the text apart from other pixels.
        assertNotEquals(Color.WHITE, color);
        RectF place = textOnScreen(text);
        assertEquals(160, place.centerX(), 2);
        // More than 20 matching pixels inside the text's box show that it was drawn and not only
        // added as a view.
        assertTrue(count(drawn(a), place, color) > 20);

        click(a, R.id.button_save_collage_image);
        ShadowActivity.IntentForResult share = null;
        for (int i = 0; i < 300 && share == null; i++) {
            Thread.sleep(10);
            settle();
            share = shadowOf(a).getNextStartedActivityForResult();
        }
        Bitmap saved = BitmapFactory.decodeFile(share.intent.getStringExtra("KEY_CHOOSE"));
        float ratio = saved.getWidth() / (float) a.displayWidth;
        RectF inSaved = new RectF(place);
        // The same offset and scale used for single points in the save test move the box into the
        // saved image's pixels.
        inSaved.offset(-a.collageView.cellWidth, -a.collageView.cellHeight);
        inSaved.set(inSaved.left * ratio, inSaved.top * ratio, inSaved.right * ratio, inSaved.bottom * ratio);
        assertTrue(count(saved, inSaved, color) > 20);

        CollageArtActivity b = CollageStickersTest.loaded(CollageStickersTest.controller.recreate().get());
        DecorateView restored = (DecorateView) b.stickerContainer.getChildAt(0);
        assertEquals("HELLO", restored.getData().text);
        assertTrue(count(drawn(b), place, color) > 20);
    }

    @Test
    public void overOnePhotoTheTextFollowsThePhotosZoom() throws Exception {
        // A 200 by 100 solid blue PNG in the cache folder is the only photo that the single-photo
        // activity is started with.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "one.png");
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CollageStickersTest.controller = Robolectric.buildActivity(CollageArtActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CollageArtActivity.class).putExtra("selected_image_path", file.getAbsolutePath()).putExtra("wherefrom", CollageArtActivity.FROM_MAIN)).setup();
        CollageArtActivity a = CollageStickersTest.loaded(CollageStickersTest.controller.get());
        DecorateView text = addText(a, "HI");
        int color = text.getData().paint.getColor();
        // Copied so the comparison uses the matrix as it was before the zoom.
        Matrix before = new Matrix(a.getTransformMatrix());
        float[] origin = {0, 0};
        // Screen position of the text's local origin before the zoom.
        text.getData().getMatrix().mapPoints(origin);
        float[] placed = origin.clone();

        // A tap on the collage view comes before the zoom-in button is pressed.
        CollageStickersTest.tap(a.collageView, new float[]{160, 235});
        click(a, R.id.button_collage_context_zoom_in);
        // the text keeps its place on the photo: the photo's point under it is still under it
        Matrix toPhoto = new Matrix();
        // Inverting the old matrix finds the photo point that was under the text; mapping it
        // through the new matrix gives where that point is now.
        before.invert(toPhoto);
        toPhoto.mapPoints(origin);
        a.getTransformMatrix().mapPoints(origin);
        float[] now = {0, 0};
        text.getData().getMatrix().mapPoints(now);
        assertTrue(Math.abs(now[0] - origin[0]) < 1 && Math.abs(now[1] - origin[1]) < 1);
        // The text must have moved more than 3 pixels, so following the photo is not satisfied by
        // a text that stayed still.
        assertTrue(Math.hypot(now[0] - placed[0], now[1] - placed[1]) > 3);
        assertTrue(count(drawn(a), textOnScreen(text), color) > 20);
    }
}
