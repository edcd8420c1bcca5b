/*
 * Drives the frame editor activity through its tools on a generated 160 x 120 striped photo and
 * checks pixels of the preview, the working photo and the saved JPEG. Each test launches the
 * activity with the same intent extras through start, opens a tool by clicking its button, then
 * reaches that tool either as activity.tool or as the fragment tagged "blur_fragment". The helpers
 * click, clickItem and slide idle the main looper after acting, so posted work has run before any
 * assertion. awaitRender also polls the effect fragment's background render until it finishes.
 * Assertions read package-visible fields of the activity and its fragments directly.
 */
package com.garreza.photo.activity;

import static app.editor.blur.BrushTestSupport.stroke;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.blur.BlurEffectFragment;
import app.editor.blur.BlurEraserFragment;
import app.editor.blur.EffectFragment;
import app.editor.blur.GlitchFragment;
import app.editor.blur.StickerFragment;
import app.editor.blur.StickerListFragment;
import app.editor.blur.TextFragment;
import app.editor.core.widget.sticker.StickerView;
import app.editor.util.DisplayUtils;

import beautyroom.light.spiral.photo.editor2.R;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lib.common.base.support.task.BackgroundTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorToolsTest {
    /**
     * DARK and LIGHT differ in all three channels (red 40 against 220), so any mix of neighbouring
     * stripes moves a pixel away from both; the brush test relies on a light pixel's red dropping
     * below 160 once it is mixed.
     */
    private static final int DARK = Color.rgb(40, 80, 120), LIGHT = Color.rgb(220, 180, 140);

    /** 160 x 120, vertical stripes 8 px wide, DARK from x = 0. */
    private static Bitmap stripes() {
        // The stripe index is x / 8 and even indices are DARK: x = 0..7 is DARK, 8..15 LIGHT,
        // 16..23 DARK again, 20 stripes in all. So x = 7 is a dark pixel right at a light edge and
        // x = 120 a light pixel right after a dark stripe, which the blur checks use.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 120; y++) {
                bitmap.setPixel(x, y, x / 8 % 2 == 0 ? DARK : LIGHT);
            }
        }
        return bitmap;
    }

    private static void write(Bitmap bitmap, File file) throws IOException {
        // Creates nested folders such as a sticker pack's directory before the stream opens;
        // nothing changes when they already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels decoded later equal the ones set here, unlike a JPEG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The editor as MainActivity starts it, on the striped photo. */
    private static FrameEditorActivity start(String selectedSticker) throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        write(stripes(), photo);
        // A plain photo with orientation 0 and no shop material (shop false).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", photo.getPath()).putExtra("MAX_SIZE", 1500)
                .putExtra("orientationImage", 0).putExtra("shop", false).putExtra("selectedFrameType", -1);
        // selectedSticker is added only when a pack name is given; with it the editor opens
        // straight into the sticker tool at that pack's page, as the sticker test checks.
        if (selectedSticker != null) {
            intent.putExtra("selectedSticker", selectedSticker);
        }
        // setup() takes the activity through create, start, resume and becoming visible; idling
        // afterwards runs work posted during setup before the test acts.
        FrameEditorActivity activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void clickItem(RecyclerView list, int position) {
        // The list is measured and laid out by hand at 1000 x 200 so view holders exist;
        // findViewHolderForAdapterPosition returns null for a position outside the laid-out area,
        // and the click then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A slider let go at progress. */
    private static void slide(View root, int id, int progress) {
        SeekBar bar = root.findViewById(id);
        // setProgress alone reports a change that is not from the user; calling
        // onStopTrackingTouch through the shadow's recorded listener delivers what a real release
        // of the thumb would.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
    }

    private static void awaitRender(EffectFragment effect) throws InterruptedException {
        // The loop ends at once when no render was ever started (renderTask null). Each pass
        // sleeps 5 ms so the worker thread can progress, then idles the main looper so anything
        // the task posted there runs and the preview is updated.
        while (effect.renderTask != null && effect.renderTask.getStatus() != BackgroundTask.Status.FINISHED) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The effect panel has three tabs, overlay, texture and beauty, each with a list and its own
     * strength slider; on each, item 1 must change the preview and strength 0 must give back the
     * photo exactly, and Cancel must restore the photo shown.
     */
    @Test
    public void effectsChangeThePhotoAtTheirStrengthAndCancelRestoresIt() throws Exception {
        FrameEditorActivity activity = start(null);
        // The photo before any tool runs; sameAs compares pixel contents with it, so the checks
        // hold whether or not a tool replaces the activity's bitmap.
        Bitmap photo = activity.photo;
        click(activity, R.id.frame_effect);
        EffectFragment effect = (EffectFragment) activity.tool;
        View root = effect.getView();

        clickItem(root.findViewById(R.id.overlay_RecyclerView), 1);
        awaitRender(effect);
        assertFalse(activity.preview.sameAs(photo));
        // Let go at 50, then at 0 while the render of 50 still runs for the main thread (it hears of
        // the end only when idle): 0 is rendered after it.
        SeekBar strength = root.findViewById(R.id.skb_filter_transparent);
        strength.setProgress(50);
        shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
        Thread.sleep(300);
        slide(root, R.id.skb_filter_transparent, 0);
        awaitRender(effect);
        // The later request wins: once both renders are done the preview equals the photo, not the
        // strength-50 picture.
        assertTrue(activity.preview.sameAs(photo));

        ((TabLayout) root.findViewById(R.id.tabLayoutFilter)).getTabAt(1).select();
        // Tab 1 holds the texture list and its own strength slider.
        ShadowLooper.idleMainLooper();
        clickItem(root.findViewById(R.id.texture_RecyclerView), 1);
        awaitRender(effect);
        assertFalse(activity.preview.sameAs(photo));
        slide(root, R.id.texture_filter_transparent, 0);
        awaitRender(effect);
        assertTrue(activity.preview.sameAs(photo));

        ((TabLayout) root.findViewById(R.id.tabLayoutFilter)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        // Beauty is checked with no awaitRender: the preview must already differ once the click's
        // looper idle has run, and likewise after each slide.
        clickItem(root.findViewById(R.id.beauty_RecyclerView), 1);
        assertFalse(activity.preview.sameAs(photo));
        slide(root, R.id.beauty_filter_transparent, 0);
        assertTrue(activity.preview.sameAs(photo));
        // Raising the strength again to 255 changes the preview again, so strength 0 did not drop
        // the chosen beauty item.
        slide(root, R.id.beauty_filter_transparent, 255);
        assertFalse(activity.preview.sameAs(photo));

        // awaitRender lets any overlay or texture render still in flight finish before the photo
        // and the view's drawable are compared with the original.
        click(activity, R.id.button_lib_cancel);
        awaitRender(effect);
        assertNull(activity.tool);
        assertTrue(activity.photo.sameAs(photo));
        assertTrue(((android.graphics.drawable.BitmapDrawable) activity.photoView.getDrawable()).getBitmap().sameAs(photo));
    }

    /**
     * Every preview effect must change the result, None must give back the photo, and saving with
     * effect 4 writes it into the working photo and closes the tool.
     */
    @Test
    public void glitchEffectsChangeThePhotoNoneRestoresItAndSaveAppliesIt() throws Exception {
        FrameEditorActivity activity = start(null);
        Bitmap photo = activity.photo;
        click(activity, R.id.frame_glitch);
        GlitchFragment glitch = (GlitchFragment) activity.tool;
        // The effect's name is the assertion message, so a failure names the effect that left the
        // photo unchanged.
        for (int i = 0; i < GlitchFragment.previewEffectNames.length; i++) {
            glitch.previewProvider.onSelect(i);
            assertFalse(GlitchFragment.previewEffectNames[i], glitch.effectView.getResultBitmap().sameAs(photo));
        }
        click(activity, R.id.imvNone);
        assertTrue(glitch.effectView.getResultBitmap().sameAs(photo));

        // Effect 4 is checked as a colour inversion, each channel becoming 255 minus its value:
        // the DARK pixel at (3, 3), rgb(40, 80, 120), must become rgb(215, 175, 135).
        glitch.previewProvider.onSelect(4);
        click(activity, R.id.btnSave_glitch);
        assertNull(activity.tool);
        int c = photo.getPixel(3, 3);
        assertEquals(Color.rgb(255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c)), activity.photo.getPixel(3, 3));
    }

    /**
     * Focal, motion and radial modes are each probed at a pixel they must keep and one they must
     * change; the eraser then paints the sharp photo back, and saving stores the editor's
     * double-size picture.
     */
    @Test
    public void blurModesBlurAsSetAndTheEraserRevealsThePhoto() throws Exception {
        FrameEditorActivity activity = start(null);
        Bitmap photo = activity.photo;
        click(activity, R.id.frame_blur);
        BlurEffectFragment blur = (BlurEffectFragment) activity.tool;
        View root = blur.getView();

        // Focal: sharp in the disc at the middle, blurred at a stripe's edge outside it.
        slide(root, R.id.DistanceFocal, 100);
        // At 100 the focal disc keeps the middle pixel (80, 60) unchanged, while (7, 10), dark but
        // beside the light stripe starting at x = 8 and outside the disc, changes.
        Bitmap focal = blur.blurView.getBitmap();
        assertEquals(photo.getPixel(80, 60), focal.getPixel(80, 60));
        assertNotEquals(photo.getPixel(7, 10), focal.getPixel(7, 10));

        // Motion along x mixes the vertical stripes; radial keeps the middle.
        root.findViewById(R.id.imvMotion).performClick();
        // performClick has no idle here: the mode switch must redraw blurView's bitmap at once for
        // this read to see it.
        Bitmap motion = blur.blurView.getBitmap();
        // (80, 60) is the first column of a dark stripe (80 / 8 = 10) with a light column at x =
        // 79, so blur along x changes it, while radial keeps it as the centre.
        assertNotEquals(photo.getPixel(80, 60), motion.getPixel(80, 60));
        root.findViewById(R.id.imvRadius).performClick();
        Bitmap radial = blur.blurView.getBitmap();
        assertEquals(photo.getPixel(80, 60), radial.getPixel(80, 60));
        assertNotEquals(photo.getPixel(7, 60), radial.getPixel(7, 60));
        // Each mode lays its blur over the photo at its own fade.
        slide(root, R.id.fadeRadial, 0);
        // With the radial fade at 0 the radial result equals the photo even after a switch to
        // focal and back, so each mode keeps its own fade; it is set back to 100 so the eraser
        // works on a blurred picture.
        root.findViewById(R.id.imvFocal).performClick();
        root.findViewById(R.id.imvRadius).performClick();
        assertTrue(blur.blurView.getBitmap().sameAs(photo));
        slide(root, R.id.fadeRadial, 100);

        click(activity, R.id.btnEraser);
        BlurEraserFragment eraser = (BlurEraserFragment) activity.getSupportFragmentManager().findFragmentByTag("blur_fragment");
        // The editor's picture is the screen's width, twice the photo's: erase around the photo's (20, 30).
        stroke(eraser.editor, eraser.editor.matrix, 40, 60, 41, 60);
        eraser.getView().findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.tool);
        // Saving keeps the editor's size, 2 x 160 = 320 wide. The erased spot (40, 60) is photo
        // (20, 30), and 20 / 8 = 2 is even, so it must come back DARK within 3 per channel; (240,
        // 200) is photo (120, 100), the first light column after a dark stripe, which stays
        // blurred.
        assertEquals(2 * photo.getWidth(), activity.photo.getWidth());
        assertNear(DARK, activity.photo.getPixel(40, 60), 3);
        assertNotEquals(photo.getPixel(120, 100), activity.photo.getPixel(240, 200));
    }

    /**
     * Compares blue, green and red (shifts 0, 8 and 16) and ignores alpha; a difference of exactly
     * tolerance still passes.
     */
    private static void assertNear(int expected, int actual, int tolerance) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs(((expected >> shift) & 255) - ((actual >> shift) & 255)) <= tolerance);
        }
    }

    /**
     * Two packs of two solid stickers are written to the files folder and the editor opens at the
     * reds pack; placing a sticker, dragging two stacked stickers and erasing part of one are
     * checked through the stickers' matrices and saved bitmaps.
     */
    @Test
    public void aStickerOfThePackLandsOnThePhotoMovesAndIsErased() throws Exception {
        // Each pack is a folder of numbered 40 x 20 PNGs plus an empty name.dat beside it under
        // files/s; greens stickers are solid green, reds solid red.
        File packs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "s");
        for (String name : new String[] {"greens", "reds"}) {
            int color = name.equals("reds") ? Color.RED : Color.GREEN;
            for (int i = 1; i <= 2; i++) {
                Bitmap sticker = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
                sticker.eraseColor(color);
                write(sticker, new File(packs, name + "/" + i + ".png"));
            }
            new File(packs, name + ".dat").createNewFile();
        }
        FrameEditorActivity activity = start("reds");
        StickerFragment stickers = (StickerFragment) activity.tool;
        StickerListFragment page = (StickerListFragment) stickers.pagerAdapter.pages.get(stickers.viewPager.getCurrentItem());
        // The current page's "sdcard" argument ends in the pack's folder name, showing the editor
        // opened at the reds page.
        assertTrue(page.getArguments().getString("sdcard").endsWith("reds"));
        clickItem(page.listView, 0);
        StickerView sticker = activity.stickerView;
        // Placing closes the tool; the sticker is solid red, so (5, 5) is exactly Color.RED.
        assertEquals(Color.RED, sticker.getSavedStickerBitmap().getPixel(5, 5));
        assertNull(activity.tool);

        // a second sticker lands on the first; drags move the sticker they start on, or none
        click(activity, R.id.frame_sticker);
        stickers = (StickerFragment) activity.tool;
        clickItem(((StickerListFragment) stickers.pagerAdapter.pages.get(stickers.viewPager.getCurrentItem())).listView, 1);
        StickerView first = sticker;
        sticker = activity.stickerView;
        // (0, 0) in the sticker's own coordinates maps to the screen point used as its middle.
        float[] middle = {0, 0};
        sticker.getDrawMatrix().mapPoints(middle);
        // 45 times displayScale is more than half of the 40-pixel-wide sticker at that scale, so
        // after the first drag the second sticker no longer covers the shared middle; the next
        // drag from there moves the first sticker, and the drag from (2, 2) starts on neither.
        float aside = 45 * sticker.displayScale;
        stroke(activity.stickerLayer, null, middle[0], middle[1], middle[0] + aside, middle[1] + 10);
        stroke(activity.stickerLayer, null, middle[0], middle[1], middle[0] - 20, middle[1] - 5);
        stroke(activity.stickerLayer, null, 2, 2, 40, 40);
        float[] moved = {0, 0, 0, 0};
        // The offsets choose the pair to map: the first sticker's origin goes into moved[0..1],
        // the second's into moved[2..3], both starting from (0, 0).
        first.getDrawMatrix().mapPoints(moved, 0, moved, 0, 1);
        sticker.getDrawMatrix().mapPoints(moved, 2, moved, 2, 1);
        // Each sticker moved by exactly its own drag, the first by (-20, -5) and the second by
        // (aside, 10), within 0.01 px.
        assertArrayEquals(new float[] {middle[0] - 20, middle[1] - 5, middle[0] + aside, middle[1] + 10}, moved, 0.01f);

        click(activity, R.id.frame_erase_sticker);
        BlurEraserFragment eraser = (BlurEraserFragment) activity.getSupportFragmentManager().findFragmentByTag("blur_fragment");
        float[] values = new float[9];
        // values[2] and values[5] are the image matrix's x and y translation (Matrix.MTRANS_X and
        // MTRANS_Y); subtracting them turns the screen point into the eraser editor's coordinates.
        activity.imageMatrix.getValues(values);
        // The saved bitmap's pixel (2, 10) is shifted by savedStickerData's left and top before
        // the draw matrix maps it to the screen.
        float[] point = {2 + sticker.savedStickerData.left, 10 + sticker.savedStickerData.top};
        sticker.getDrawMatrix().mapPoints(point);
        stroke(eraser.editor, eraser.editor.matrix, point[0] - values[2], point[1] - values[5], point[0] - values[2] + 1, point[1] - values[5]);
        eraser.getView().findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        // After saving, the stroked spot (2, 10) is nearly transparent (alpha under 20), while
        // (38, 10), 36 pixels along the same row, is still solid red.
        assertTrue(Color.alpha(sticker.getSavedStickerBitmap().getPixel(2, 10)) < 20);
        assertEquals(Color.RED, sticker.getSavedStickerBitmap().getPixel(38, 10));
    }

    /**
     * "Hi" in the first font and the colour at grid position 3 is placed as a sticker whose width
     * matches the text measured at photo scale and whose middle row holds a red pixel.
     */
    @Test
    public void textWithTheChosenFontAndColourLandsOnThePhoto() throws Exception {
        FrameEditorActivity activity = start(null);
        click(activity, R.id.frame_text);
        TextFragment text = (TextFragment) activity.tool;
        text.textEditText.setText("Hi");
        GridView fonts = text.getView().findViewById(R.id.gridview_font);
        fonts.performItemClick(null, 0, 0);
        GridView colors = text.getView().findViewById(R.id.gridViewColor);
        colors.performItemClick(null, 3, 3);
        click(activity, R.id.text_lib_ok);

        assertNull(activity.tool);
        Bitmap placed = activity.stickerView.getSavedStickerBitmap();
        Paint paint = new Paint(text.textData.paint);
        // The expected width uses a copy of the tool's paint with the same asset font and the text
        // size divided by the photo's display scale, turning screen size into photo size: a size
        // of 40 on a view scaled by 2 is measured at 20, and a width of 31.2 rounds up to 32.
        paint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font_text/" + text.fontNames[0]));
        paint.setTextSize(paint.getTextSize() / DisplayUtils.getScale(activity.imageMatrix));
        assertEquals((int) Math.ceil(paint.measureText("Hi")), placed.getWidth());
        boolean red = false;
        // Scans the middle row for any pixel that is mostly opaque, strongly red and low in green,
        // the colour picked at grid position 3.
        for (int x = 0; x < placed.getWidth(); x++) {
            int c = placed.getPixel(x, placed.getHeight() / 2);
            red |= Color.alpha(c) > 128 && Color.red(c) > 200 && Color.green(c) < 100;
        }
        assertTrue(red);
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        FrameEditorActivity activity = start(null);
        click(activity, R.id.frame_text);
        // OK with no text entered shows the toast and creates no sticker view.
        click(activity, R.id.text_lib_ok);
        assertEquals(activity.getString(R.string.canvas_text_enter_text), ShadowToast.getTextOfLatestToast());
        assertNull(activity.stickerView);
    }

    @Test
    public void saveWritesTheEditedPhotoAsAJpeg() throws Exception {
        FrameEditorActivity activity = start(null);
        click(activity, R.id.frame_effect);
        EffectFragment effect = (EffectFragment) activity.tool;
        // Overlay item 3 is applied with OK and must change the photo at (3, 3), which was DARK.
        clickItem(effect.getView().findViewById(R.id.overlay_RecyclerView), 3);
        awaitRender(effect);
        click(activity, R.id.button_lib_ok);
        Bitmap edited = activity.photo;
        assertNotEquals(DARK, edited.getPixel(3, 3));
        Bitmap sticker = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.RED);
        // A 20 x 20 red square; new stickers land at the photo's middle (see the next test), hence
        // the red check at (80, 60).
        activity.addSticker(sticker);

        // Save finishes with RESULT_OK and the output file's URI as data; the saved JPEG keeps the
        // 160 px width and its colours within 12 per channel, allowing for JPEG loss.
        click(activity, R.id.frame_save);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath());
        assertEquals(160, saved.getWidth());
        assertNear(edited.getPixel(3, 3), saved.getPixel(3, 3), 12);
        assertNear(Color.RED, saved.getPixel(80, 60), 12);
    }

    /** The sticker's middle on the photo, in the photo's pixels, and its width there. */
    private static float[] onPhoto(FrameEditorActivity activity, StickerView sticker) {
        // imageMatrix maps photo pixels to the view, so its inverse maps the view back to the
        // photo; postConcat applies it after the sticker's draw matrix, taking sticker coordinates
        // straight to photo pixels.
        Matrix toPhoto = new Matrix();
        activity.imageMatrix.invert(toPhoto);
        Matrix matrix = sticker.getDrawMatrix();
        matrix.postConcat(toPhoto);
        // The sticker's origin and the point one bitmap width along its x axis; their x difference
        // is the width on the photo while the sticker is not rotated.
        float[] points = {0, 0, sticker.getSavedStickerBitmap().getWidth(), 0};
        matrix.mapPoints(points);
        return new float[] {points[0], points[1], points[2] - points[0]};
    }

    @Test
    public void aNewStickerLandsInThePhotosMiddleAndKeepsItsPlaceWhenPanelsOpen() throws Exception {
        FrameEditorActivity activity = start(null);
        click(activity, R.id.frame_sticker);
        StickerFragment stickers = (StickerFragment) activity.tool;
        clickItem(((StickerListFragment) stickers.pagerAdapter.pages.get(stickers.viewPager.getCurrentItem())).listView, 0);
        StickerView sticker = activity.stickerView;
        float[] placed = onPhoto(activity, sticker);
        // The middle of the 160 x 120 photo is (80, 60); half a photo pixel is allowed.
        assertEquals(80, placed[0], 0.5f);
        assertEquals(60, placed[1], 0.5f);

        // The effect panel makes the photo's view lower: the photo shows smaller, the sticker with it.
        click(activity, R.id.frame_effect);
        // Same middle and width after the panel opens, within half a pixel, although the view's
        // scale changed.
        assertArrayEquals(placed, onPhoto(activity, sticker), 0.5f);
        click(activity, R.id.frame_save);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath());
        // The saved pixel (80, 80), 20 photo pixels below the middle, must match the sticker
        // bitmap's pixel (48, 68) within 12 per channel.
        assertNear(sticker.getSavedStickerBitmap().getPixel(48, 68), saved.getPixel(80, 80), 12);
    }

    @Test
    public void theBlurBrushBlursThePhotoWhereItGoesAtTheStrengthTabsStrength() throws Exception {
        FrameEditorActivity activity = start(null);
        Bitmap photo = activity.photo;
        click(activity, R.id.frame_blur_brush);
        BlurEraserFragment brush = (BlurEraserFragment) activity.getSupportFragmentManager().findFragmentByTag("blur_fragment");
        // The editor's picture is twice the photo: a stroke down the stripes' edge at the photo's x = 40
        // mixes the light stripe beside it with the dark ones.
        stroke(brush.editor, brush.editor.matrix, 80, 40, 80, 200);
        // Editor (88, 120) is photo (44, 60); 44 / 8 = 5 is odd, so it was LIGHT with red 220,
        // inside the light stripe 40..47 between dark ones, and the stroke's mixing pulls its red
        // under 160.
        int strength10 = Color.red(brush.editor.getOriginalBitmap().getPixel(88, 120));
        assertTrue(strength10 < 160);
        ((TabLayout) activity.findViewById(R.id.tablayout_cut)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ((SeekBar) activity.findViewById(R.id.seekbar_blur_cut)).setProgress(5);
        // Only setProgress is called, with no release and no idle, and the pixel is read at once:
        // the stroke must already show the new strength, its red between the strength-10 value and
        // LIGHT's 220, a weaker mix.
        int strength5 = brush.editor.getOriginalBitmap().getPixel(88, 120);
        assertTrue(Color.red(strength5) > strength10 && Color.red(strength5) < Color.red(LIGHT));

        // Saving removes the fragment and writes the editor's picture into the photo at double
        // size: (88, 120) carries the strength-5 colour, and (200, 120), photo (100, 60) far from
        // the stroke, is unchanged.
        brush.btnSave.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("blur_fragment"));
        assertEquals(strength5, activity.photo.getPixel(88, 120));
        assertEquals(photo.getPixel(100, 60), activity.photo.getPixel(200, 120));
    }
}
