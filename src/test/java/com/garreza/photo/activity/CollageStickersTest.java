/*
 * Robolectric tests that drive the collage screen as a user would, then check pixels of the drawn
 * result. open puts a sticker pack in the app's files and feeds solid photos through the shadowed
 * content resolver, then builds the activity and waits for its collage. addSticker picks a sticker
 * through the panel, and touch, drag, tap, click and slide send input; each ends in settle, so
 * queued main-looper work runs before anything is read. Positions come from at, which maps
 * sticker-bitmap offsets through the sticker's draw matrix. Colours come from drawn or, for the
 * eraser, from its source bitmap.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.editor.blur.StickerListFragment;
import app.editor.core.widget.sticker.StickerView;
import beautyroom.light.spiral.photo.editor2.R;

/**
 * The collage's stickers, their edit tools and eraser, each from its button, checked on the drawn collage.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageStickersTest {
    /**
     * Photo colours by index; open takes them in order, so it handles at most three photos before
     * indexing past the end.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * Each call to open overwrites this with the latest built activity's controller.
     */
    static ActivityController<CollageArtActivity> controller;

    /** A sticker pack as the shop leaves it: files/s/hearts/ with a magenta|cyan and a yellow PNG, and hearts.dat. */
    static void seedPack() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "s/hearts");
        dir.mkdirs();
        // hearts.dat sits beside the hearts folder, in files/s, not inside it.
        new File(dir.getParent(), "hearts.dat").createNewFile();
        Bitmap halves = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.MAGENTA);
        // Columns 32 to 63 turn cyan, so seen from the sticker's centre, points left of x 0 are
        // magenta and points right of it cyan; tests read at -16 and 16 to stay clear of the seam.
        for (int x = 32; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                halves.setPixel(x, y, Color.CYAN);
            }
        }
        Bitmap yellow = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        // PNG is lossless, so the exact colours survive decoding and pixel asserts can use
        // equality.
        try (FileOutputStream a = new FileOutputStream(new File(dir, "a.png")); FileOutputStream b = new FileOutputStream(new File(dir, "b.png"))) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, a);
            yellow.compress(Bitmap.CompressFormat.PNG, 100, b);
        }
    }

    /** The collage opened with count solid photos (red, green, blue) from the gallery. */
    static CollageArtActivity open(int count) throws Exception {
        seedPack();
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            // Ids 80, 81, 82 each get their own MediaStore image URI, and the shadow resolver
            // builds a fresh stream over the PNG bytes on each open.
            ids[i] = 80 + i;
            Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            b.eraseColor(COLORS[i]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            byte[] data = out.toByteArray();
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[i]), () -> new ByteArrayInputStream(data));
        }
        // setup runs the lifecycle to resumed and visible; the ids travel in the photo_id_list
        // extra.
        controller = Robolectric.buildActivity(CollageArtActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class).putExtra("photo_id_list", ids)).setup();
        return loaded(controller.get());
    }

    static CollageArtActivity loaded(CollageArtActivity activity) throws Exception {
        // Up to 300 rounds of a 10 ms real sleep plus 50 ms of looper time, stopping once
        // collageView is set; if it never is, the method returns anyway and later steps fail on
        // null.
        for (int i = 0; i < 300 && activity.collageView == null; i++) {
            Thread.sleep(10);
            settle();
        }
        // One more settle after the collage appears lets work it posted finish before views are
        // read.
        settle();
        return activity;
    }

    static void settle() {
        // Runs main-looper tasks due within 50 ms of simulated time, delayed posts included, by
        // advancing the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void click(CollageArtActivity a, int id) {
        // performClick returns true only when a click listener ran, so a button with no handler
        // fails here at once.
        assertTrue(a.findViewById(id).performClick());
        settle();
    }

    static void slide(CollageArtActivity a, int id, int progress) {
        SeekBar bar = a.findViewById(id);
        // Calling start and stop tracking around setProgress mimics a user drag, so code that acts
        // when tracking stops runs too.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        settle();
    }

    /** The collage as drawn: the cells, the pen strokes, then the stickers and texts. */
    static Bitmap drawn(CollageArtActivity a) {
        Bitmap b = Bitmap.createBitmap(a.collageView.getWidth(), a.collageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Drawn in on-screen stacking order so later layers cover earlier ones, each at the canvas
        // origin, onto a bitmap the size of collageView.
        for (View v : new View[]{a.collageView, a.overlayFrame, a.stickerContainer}) {
            // save and restoreToCount drop any clip or transform one view leaves before the next
            // draws.
            int n = c.save();
            v.draw(c);
            c.restoreToCount(n);
        }
        return b;
    }

    static int pixel(CollageArtActivity a, float[] p) {
        // Coordinates truncate, so 40.9 reads pixel 40; the collage is redrawn on every call, so
        // the result reflects the latest state.
        return drawn(a).getPixel((int) p[0], (int) p[1]);
    }

    /** Picks sticker i of the sticker panel's first page (the sticker button opens the panel). */
    static StickerView addSticker(CollageArtActivity a, int i) {
        click(a, R.id.button_mirror_sticker);
        // Flipper child 1 is the sticker panel, so the button is proven to have switched to it.
        assertEquals(1, a.flipper.getDisplayedChild());
        StickerListFragment list = (StickerListFragment) a.shopFragment.pagerAdapter.getItem(0);
        assertTrue(list.listView.getChildAt(i).performClick());
        settle();
        // The new sticker is taken as the container's last child.
        return (StickerView) a.stickerContainer.getChildAt(a.stickerContainer.getChildCount() - 1);
    }

    /** Where a point of the sticker's bitmap (from its centre) is on screen. */
    static float[] at(StickerView s, float x, float y) {
        float[] p = {x, y};
        // The point is mapped through the current matrix, so a point read before a move or zoom
        // stays put while a new call follows the sticker.
        s.getDrawMatrix().mapPoints(p);
        return p;
    }

    static void touch(View view, int action, float[] p) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
        view.dispatchTouchEvent(event);
        settle();
    }

    static void drag(View view, float[] from, float[] to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        // A midpoint move comes before the end; dragging (100, 100) to (140, 130) passes through
        // (120, 115).
        touch(view, MotionEvent.ACTION_MOVE, new float[]{(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
    }

    static void tap(View view, float[] p) {
        touch(view, MotionEvent.ACTION_DOWN, p);
        touch(view, MotionEvent.ACTION_UP, p);
    }

    @Test
    public void aStickerFromThePanelLandsOverTheCollageAndMovesScalesTurnsAndIsDeletedByItsHandles() throws Exception {
        CollageArtActivity a = open(2);
        StickerView s = addSticker(a, 0);
        float[] centre = at(s, 0, 0);
        assertEquals(Color.MAGENTA, pixel(a, at(s, -16, 0)));
        assertEquals(Color.CYAN, pixel(a, at(s, 16, 0)));

        drag(a.stickerContainer, centre, new float[]{centre[0] + 40, centre[1] + 30});
        float[] moved = at(s, 0, 0);
        // A one-pixel tolerance absorbs float rounding in the matrix.
        assertEquals(centre[0] + 40, moved[0], 1);
        assertEquals(centre[1] + 30, moved[1], 1);
        assertEquals(Color.MAGENTA, pixel(a, new float[]{moved[0] - 10, moved[1]}));

        // the zoom handle (bottom right), dragged a quarter turn clockwise and half as far again
        float[] corner = at(s, 32, 32);
        // (dx, dy) is the corner's offset from the centre, and (-dy, dx) is that offset turned a
        // quarter turn clockwise on screen, where y grows downward. For an unturned sticker at
        // scale 1, dx = dy = 32, and the target lies 48 left of and 48 below the centre.
        float dx = corner[0] - moved[0], dy = corner[1] - moved[1];
        drag(a.stickerContainer, corner, new float[]{moved[0] - dy * 1.5F, moved[1] + dx * 1.5F});
        // Turned clockwise, the magenta left half now lies above the centre and the cyan right
        // half below it.
        assertEquals(Color.MAGENTA, pixel(a, new float[]{moved[0], moved[1] - 10}));
        assertEquals(Color.CYAN, pixel(a, new float[]{moved[0], moved[1] + 10}));
        // 1.3 times the old half height is past the old edge but within 1.5 times it, so cyan
        // there shows the sticker grew.
        assertEquals(Color.CYAN, pixel(a, new float[]{moved[0], moved[1] + dy * 1.3F}));

        // the delete handle (top left)
        float[] delete = at(s, -32, -32);
        // The handle's point was mapped through the turned, grown matrix, so it is the handle's
        // new place.
        tap(a.stickerContainer, delete);
        assertEquals(0, a.stickerContainer.getChildCount());
        int cell = pixel(a, moved);
        assertTrue(cell == Color.RED || cell == Color.GREEN);
    }

    static boolean mixed(int c, int a, int b) {
        // True only for an opaque colour equal to neither input, that is, a blend.
        return c != a && c != b && Color.alpha(c) == 255;
    }

    @Test
    public void theStickersEditToolsBlurFadeTrailAndZoomItAndADoubleTapCopiesItToTheRight() throws Exception {
        CollageArtActivity a = open(2);
        StickerView s = addSticker(a, 0);
        // Tapping the sticker selects it and brings up its edit options.
        tap(a.stickerContainer, at(s, 0, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sticker_edit_option).getVisibility());
        float[] left = at(s, -16, 0);
        // -40 is 8 pixels left of the sticker's edge at -32, so cell is the photo colour beside
        // it.
        int cell = pixel(a, at(s, -40, 0));

        click(a, R.id.btn_sticker_blur);
        slide(a, R.id.seekbar_sticker_blur, 40);
        // -2 lies 2 pixels from the magenta/cyan seam, where a blur has to mix both.
        assertTrue(mixed(pixel(a, at(s, -2, 0)), Color.MAGENTA, Color.CYAN));
        click(a, R.id.btn_blur_sticker_done);
        // The blur goes back to 0, so it cannot mix the colours read in the later checks.
        slide(a, R.id.seekbar_sticker_blur, 0);

        click(a, R.id.btn_sticker_transparent);
        slide(a, R.id.seekbar_sticker_opacity, 128);
        // At opacity 128, the left half blends magenta with the photo cell behind it.
        assertTrue(mixed(pixel(a, left), Color.MAGENTA, cell));
        slide(a, R.id.seekbar_sticker_opacity, 255);
        click(a, R.id.btn_transparent_sticker_done);
        assertEquals(Color.MAGENTA, pixel(a, left));

        // motion blur: a trail of fading copies 2.0 tenths of the sticker long, turned 200 * 0.45 = 90 degrees (down)
        float[] below = at(s, -16, 38);
        // 38 is 6 pixels below the bottom edge at 32, so the photo shows there before the trail.
        assertEquals(cell, pixel(a, below));
        click(a, R.id.btn_sticker_motion_blur);
        slide(a, R.id.seekbar_sticker_motion_blur_distance, 20);
        slide(a, R.id.seekbar_sticker_motion_blur_angle, 200);
        assertTrue(mixed(pixel(a, below), Color.MAGENTA, cell));
        assertEquals(90, s.getMotionBlurAngle(), 0.01);
        click(a, R.id.btn_motion_blur_sticker_done);
        click(a, R.id.btn_sticker_motion_blur);
        // Reopening the tool shows the angle slider still at 200, so the setting outlasts done.
        assertEquals(200, ((SeekBar) a.findViewById(R.id.seekbar_sticker_motion_blur_angle)).getProgress());
        // Distance 0 removes the trail before the next tool.
        slide(a, R.id.seekbar_sticker_motion_blur_distance, 0);
        click(a, R.id.btn_motion_blur_sticker_done);

        // focal zoom: copies up to half as wide again
        float[] outside = at(s, -38, 0);
        // -38 is 6 pixels outside the left edge; a copy half as wide again reaches out to 48.
        assertEquals(cell, pixel(a, outside));
        click(a, R.id.btn_sticker_focal_zoom);
        slide(a, R.id.seekbar_sticker_focal_zoom_horizontal, 50);
        assertTrue(mixed(pixel(a, outside), Color.MAGENTA, cell));
        click(a, R.id.btn_focal_zoom_sticker_done);

        // Two taps in a row form a double tap; the copy becomes child 1, with its centre 100
        // pixels right of the original's.
        tap(a.stickerContainer, at(s, 0, 0));
        tap(a.stickerContainer, at(s, 0, 0));
        assertEquals(2, a.stickerContainer.getChildCount());
        StickerView copy = (StickerView) a.stickerContainer.getChildAt(1);
        assertEquals(at(s, 0, 0)[0] + 100, at(copy, 0, 0)[0], 0.5);
        assertEquals(Color.CYAN, pixel(a, at(copy, 16, 0)));
    }

    /** The eraser's bitmap pixel (x, y) on screen. */
    static float[] onEraser(CollageArtActivity a, float x, float y) {
        View v = a.eraserView;
        // The 64-pixel bitmap is fitted at the smaller of the two scales and centred; a 640 x 480
        // view gives scale 7.5 and a left margin of 80, so pixel (16, 32) lands at (200, 240).
        float scale = Math.min(v.getWidth() / 64F, v.getHeight() / 64F);
        return new float[]{(v.getWidth() - 64 * scale) / 2 + x * scale, (v.getHeight() - 64 * scale) / 2 + y * scale};
    }

    static int erased(CollageArtActivity a, int x, int y) {
        // Reads the eraser's working bitmap directly, not the drawn screen.
        return a.eraserView.getSourceBitmap().getPixel(x, y);
    }

    @Test
    public void theEraserErasesRedrawsUndoesAndRedoesKeepsItsBrushAndDoneKeepsTheErasedSticker() throws Exception {
        // Three photos, so the erased hole may show red, green or blue.
        CollageArtActivity a = open(3);
        StickerView s = addSticker(a, 0);
        tap(a.stickerContainer, at(s, 0, 0));
        click(a, R.id.btn_sticker_eraser);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sticker_edit_eraser).getVisibility());
        assertTrue(!a.findViewById(R.id.btn_eraser_undo).isEnabled());
        slide(a, R.id.seekbar_size_cut, 80);
        slide(a, R.id.seekbar_hardness_cut, 100);
        // Integer arithmetic: 64 / 5 = 12, times 80 is 960, and 960 / 100 gives 9.
        assertEquals(64 / 5 * 80 / 100, a.eraserView.getSizeEraser());

        // A stroke along row 32 from edge to edge clears a band; row 10 lies well beyond a brush
        // of size 9.
        drag(a.eraserView, onEraser(a, 0, 32), onEraser(a, 63, 32));
        assertEquals(0, Color.alpha(erased(a, 16, 32)));
        assertEquals(Color.MAGENTA, erased(a, 16, 10));
        // Undo restores the band and enables redo, and redo clears it again.
        click(a, R.id.btn_eraser_undo);
        assertEquals(Color.MAGENTA, erased(a, 16, 32));
        assertTrue(a.findViewById(R.id.btn_eraser_redo).isEnabled());
        click(a, R.id.btn_eraser_redo);
        assertEquals(0, Color.alpha(erased(a, 16, 32)));

        // redraw brings the sticker back under the finger; zoom only moves the picture
        click(a, R.id.layout_redraw);
        // Dragged down column 48, in the cyan half, redraw restores the pixels erased from row 32.
        drag(a.eraserView, onEraser(a, 48, 20), onEraser(a, 48, 44));
        assertEquals(Color.CYAN, erased(a, 48, 32));
        click(a, R.id.layout_zoom);
        // In zoom mode the drag neither erases nor restores: the band stays clear and (10, 10)
        // stays magenta.
        drag(a.eraserView, onEraser(a, 10, 32), onEraser(a, 20, 40));
        assertEquals(0, Color.alpha(erased(a, 16, 32)));
        assertEquals(Color.MAGENTA, erased(a, 10, 10));

        click(a, R.id.btn_eraser_sticker_done);
        assertEquals(View.GONE, a.findViewById(R.id.ll_sticker_edit_eraser).getVisibility());
        // Offsets (-16, -20), (-16, 0) and (16, 0) are bitmap pixels (16, 12), (16, 32) and (48,
        // 32): untouched, erased and redrawn.
        assertEquals(Color.MAGENTA, pixel(a, at(s, -16, -20)));
        int hole = pixel(a, at(s, -16, 0));
        assertTrue(hole == COLORS[0] || hole == COLORS[1] || hole == COLORS[2]);
        assertEquals(Color.CYAN, pixel(a, at(s, 16, 0)));

        // the next use starts with the same brush
        click(a, R.id.btn_sticker_eraser);
        // Brush size and hardness outlast closing the tool.
        assertEquals(80, ((SeekBar) a.findViewById(R.id.seekbar_size_cut)).getProgress());
        assertEquals(100, a.eraserView.getHardness());
    }
}
