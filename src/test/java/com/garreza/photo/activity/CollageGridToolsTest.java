/*
 * Drives each grid and background tool of CollageArtActivity through its button, slider or touch,
 * and checks the effect on pixels of the collage rendered into a bitmap. Photos are built as
 * two-coloured bitmaps and either registered with the content resolver under MediaStore ids or
 * written to a cache file; start() pumps the main looper until collageView exists. onScreen maps a
 * cell's layout rectangle, shifted by its offset, through animMatrix, and fractions of that
 * rectangle are sampled with pixel. The static grid lock and border width are reset around every
 * test because they outlive an activity.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.cropper.widget.CropView;
import app.editor.blur.CropFragment;
import beautyroom.light.spiral.photo.editor2.R;
import lib.collagekit.core.collage.shape.model.StickerItem;
import lib.editor.art.collage.model.layout.LayoutBuilder;
import photoeditor.graphics.core.model.collage.border.BorderConfig;

/**
 * The collage's grid and background tools, each from its button or slider, checked on the drawn collage.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageGridToolsTest {
    /**
     * Photo i of solid() is COLORS[i]; four entries allow up to four solid photos.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /**
     * Running both before and after each test keeps the static lock and border width set by one
     * test from reaching the next.
     */
    @Before
    @After
    public void resetSharedState() {
        CollageArtActivity.isGridLocked = false;
        BorderConfig.borderWidth = 0;
    }

    private static Bitmap photo(int w, int h, int left, int right) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(left);
        // Columns from w / 2 take the right colour; for 120 px that is columns 60..119.
        for (int x = w / 2; x < w; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, right);
            }
        }
        return b;
    }

    private static byte[] png(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Uri register(long id, Bitmap b) {
        byte[] data = png(b);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        // Each read gets a fresh stream, so a photo can be decoded repeatedly; the uri is returned
        // so it can be handed back as a picked result.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(data));
        return uri;
    }

    /** Solid photos of COLORS. */
    private static Bitmap[] solid(int count) {
        Bitmap[] photos = new Bitmap[count];
        for (int i = 0; i < count; i++) {
            photos[i] = photo(120, 90, COLORS[i], COLORS[i]);
        }
        return photos;
    }

    private static CollageArtActivity open(boolean scrapBook, Bitmap... photos) throws Exception {
        long[] ids = new long[photos.length];
        for (int i = 0; i < photos.length; i++) {
            // Ids start at 60, apart from the 99 used for the picked background photo.
            ids[i] = 60 + i;
            register(ids[i], photos[i]);
        }
        return start(new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class)
                .putExtra("photo_id_list", ids).putExtra("is_scrap_book", scrapBook));
    }

    private static CollageArtActivity openOne(Bitmap photo) throws Exception {
        // The same file name is rewritten on every call, so only the latest single photo is on
        // disk.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "single.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(photo));
        }
        return start(new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class)
                .putExtra("selected_image_path", file.getAbsolutePath()).putExtra("wherefrom", CollageArtActivity.FROM_MAIN));
    }

    private static CollageArtActivity start(Intent intent) throws Exception {
        CollageArtActivity activity = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().get();
        // Up to 300 rounds of 10 ms; the final settle runs work posted after collageView was set.
        for (int i = 0; i < 300 && activity.collageView == null; i++) {
            Thread.sleep(10);
            settle();
        }
        settle();
        return activity;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        settle();
    }

    /** A drag of the slider's thumb to progress. */
    private static void slide(CollageArtActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // Calling the listener's start and stop tracking around setProgress reproduces a drag, so
        // handlers that act only when the drag ends also run.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        settle();
    }

    /** Sends one touch event; xy holds x, y of each finger. */
    private static void touch(View view, int action, float... xy) {
        // Two values per finger; with four values, pointers 0 and 1 are sent.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow argument order, matching the pointer index encoded in the action.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta state, buttons or flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        settle();
    }

    private static void tap(View view, float[] p) {
        // A tap is a down and an up at the same point, with no move in between.
        touch(view, MotionEvent.ACTION_DOWN, p);
        touch(view, MotionEvent.ACTION_UP, p);
    }

    private static StickerItem[] cells(CollageArtActivity activity) {
        // Cells of the layout currently shown, which changes when another layout is picked.
        return activity.collageView.cellGroups.get(activity.collageView.currentIndex).items;
    }

    /** A cell's layout rectangle (before spacing) as drawn on screen. */
    private static RectF onScreen(CollageArtActivity activity, StickerItem cell) {
        // The rectangle of the cell's points, before spacing, moved by the cell's offset and then
        // mapped to the screen.
        RectF r = LayoutBuilder.bounds(cell.points);
        r.offset(cell.offsetX, cell.offsetY);
        activity.collageView.animMatrix.mapRect(r);
        return r;
    }

    /** The point at fractions fx, fy of a screen rectangle. */
    private static float[] in(RectF r, float fx, float fy) {
        // For a rectangle spanning 100..300 across, fx 0.25 gives x 150.
        return new float[]{r.left + r.width() * fx, r.top + r.height() * fy};
    }

    private static int pixel(CollageArtActivity activity, float[] p) {
        View view = activity.collageView;
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // A full redraw on every call, so each sample reflects the latest state; coordinates are
        // truncated to whole pixels.
        return drawn.getPixel((int) p[0], (int) p[1]);
    }

    private static int cellPixel(CollageArtActivity activity, int cell, float fx, float fy) {
        return pixel(activity, in(onScreen(activity, cells(activity)[cell]), fx, fy));
    }

    private static boolean near(int expected, int actual, int tolerance) {
        // Red, green and blue each within tolerance; alpha is not compared.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance;
    }

    @Test
    public void layoutListOffersTheCountsLayoutsAndATapShowsThePhotosInIt() throws Exception {
        CollageArtActivity activity = open(false, solid(3));
        click(activity, R.id.button_collage_layout);
        // The layout button shows flipper child 0.
        assertEquals(0, activity.flipper.getDisplayedChild());
        RecyclerView list = activity.gridList;
        // Presets are indexed by photo count minus one, so 3 photos use presets[2].
        assertEquals(LayoutBuilder.presets[2].length, list.getAdapter().getItemCount());

        // Picking the second layout makes it current, and its cells stack in rows.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals(1, activity.collageView.currentIndex);
        StickerItem[] cells = cells(activity);
        for (int i = 0; i < 3; i++) {
            assertEquals("photo " + i, COLORS[i], cellPixel(activity, i, 0.5F, 0.5F));
            if (i > 0) {
                assertTrue("rows", cells[i].bounds.top >= cells[i - 1].bounds.bottom);
            }
        }
    }

    @Test
    public void customSlidersRoundSpaceAndShrinkTheCells() throws Exception {
        CollageArtActivity activity = open(false, solid(2));
        click(activity, R.id.button_collage_custom);
        // The custom sliders are flipper child 3.
        assertEquals(3, activity.flipper.getDisplayedChild());
        // Size and padding start at 0, so the sample points below are taken on the full cell.
        slide(activity, R.id.seekbar_size, 0);
        slide(activity, R.id.seekbar_padding, 0);
        // One point at the very corner, one near the right border and one well inside the cell.
        float[] corner = in(onScreen(activity, cells(activity)[0]), 0.01F, 0.01F);
        float[] nearBorder = in(onScreen(activity, cells(activity)[0]), 0.95F, 0.25F);
        float[] outer = in(onScreen(activity, cells(activity)[0]), 0.4F, 0.3F);
        assertEquals(Color.RED, pixel(activity, corner));
        assertEquals(Color.RED, pixel(activity, nearBorder));

        // Rounding at 60 uncovers the corner's white background while the inside stays red.
        slide(activity, R.id.seekbar_round, 60);
        assertEquals(Color.WHITE, pixel(activity, corner));
        assertEquals(Color.RED, pixel(activity, outer));

        // Full padding pulls the cell in from its border, so the point near the border turns
        // white.
        slide(activity, R.id.seekbar_padding, 100);
        assertEquals(Color.WHITE, pixel(activity, nearBorder));
        assertEquals(Color.RED, pixel(activity, outer));

        // Full size shrinks the cells until even the inner point is background, though each centre
        // still shows its own photo.
        slide(activity, R.id.seekbar_size, 100);
        assertEquals(Color.WHITE, pixel(activity, outer));
        assertEquals(Color.RED, cellPixel(activity, 0, 0.5F, 0.5F));
        assertEquals(Color.GREEN, cellPixel(activity, 1, 0.5F, 0.5F));
    }

    @Test
    public void eachRatioButtonReshapesTheCollageAndIsHighlighted() throws Exception {
        int[] ids = {R.id.button11, R.id.button21, R.id.button12, R.id.button32, R.id.button23, R.id.button43,
                R.id.button34, R.id.button45, R.id.button57, R.id.button169, R.id.button916};
        // Each ratio pairs with the button at the same index, as width then height.
        float[][] ratios = {{1, 1}, {2, 1}, {1, 2}, {3, 2}, {2, 3}, {4, 3}, {3, 4}, {4, 5}, {5, 7}, {16, 9}, {9, 16}};
        CollageArtActivity activity = open(false, solid(2));
        click(activity, R.id.button_collage_ratio);
        assertEquals(4, activity.flipper.getDisplayedChild());
        // Buttons are clicked from the last to the first.
        for (int k = ids.length - 1; k >= 0; k--) {
            click(activity, ids[k]);
            RectF left = onScreen(activity, cells(activity)[0]);
            RectF right = onScreen(activity, cells(activity)[1]);
            RectF all = new RectF(left);
            all.union(right);
            String name = (int) ratios[k][0] + ":" + (int) ratios[k][1];
            // The two cells together must have the button's ratio within 0.02; for 16:9 that is
            // about 1.78.
            assertEquals(name, ratios[k][0] / ratios[k][1], all.width() / all.height(), 0.02F);
            // Photos fill their cells right to the edges: red 3% below the left cell's top and
            // green near the right cell's bottom-right corner.
            assertEquals(name, Color.RED, pixel(activity, in(left, 0.5F, 0.03F)));
            assertEquals(name, Color.GREEN, pixel(activity, in(right, 0.97F, 0.97F)));
            assertNotEquals(name, Color.RED, pixel(activity, new float[]{left.centerX(), left.top - 2}));
            // Checked only when there are at least 2 px to the left, since getPixel throws for a
            // negative x.
            if (left.left > 2) {
                assertNotEquals(name, Color.RED, pixel(activity, new float[]{left.left - 2, left.centerY()}));
            }
            for (int other = 0; other < ids.length; other++) {
                int color = ((Button) activity.findViewById(ids[other])).getCurrentTextColor();
                // Only the clicked button uses the bg_main2 colour; every other button uses
                // black_50.
                assertEquals(name, activity.getColor(other == k ? R.color.bg_main2 : R.color.black_50), color);
            }
        }
    }

    /** The middle of the spacing between the two cells of the columns layout, at fy of the background's height. */
    private static float[] gap(CollageArtActivity activity, float fy) {
        StickerItem cell = cells(activity)[0];
        RectF left = LayoutBuilder.bounds(cell.points);
        left.offset(cell.offsetX, cell.offsetY);
        // x is the right edge of cell 0's layout rectangle, within the spacing between the
        // columns, and y is at fy of the rectangle's height.
        return new float[]{left.right, left.top + left.height() * fy};
    }

    @Test
    public void backgroundColourPatternAndBlurredPhotoFillBehindTheCells() throws Exception {
        CollageArtActivity activity = open(false, solid(2));
        click(activity, R.id.button_collage_background);
        // The background panel is flipper child 2, and the initial background is white.
        assertEquals(2, activity.flipper.getDisplayedChild());
        assertEquals(Color.WHITE, pixel(activity, gap(activity, 0.25F)));

        RecyclerView patterns = activity.findViewById(R.id.recyclerView_pattern);
        // Pattern 0 opens the colour list instead of applying a pattern.
        patterns.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals(View.VISIBLE, activity.colorContainer.getVisibility());
        RecyclerView colors = activity.findViewById(R.id.recyclerView_color);
        // Colour item 4 paints the spacing with the colour parsed from #1E88E5.
        colors.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(Color.parseColor("#1E88E5"), pixel(activity, gap(activity, 0.25F)));

        click(activity, R.id.hide_color_container);
        assertEquals(View.VISIBLE, activity.patternContainer.getVisibility());
        // Hiding the colour list returns to the pattern list with its four items; pattern 1 fills
        // the spacing with the asserted colour.
        assertEquals(4, patterns.getAdapter().getItemCount());
        patterns.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Color.rgb(0xFF, 0x98, 0x00), pixel(activity, gap(activity, 0.25F)));

        // a photo from the gallery, yellow on its top 40 rows and blue below, becomes the blurred background
        Bitmap halves = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new Canvas(halves).drawColor(Color.BLUE);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 40; y++) {
                halves.setPixel(x, y, Color.YELLOW);
            }
        }
        Uri picked = register(99, halves);
        click(activity, R.id.button_collage_pattern_image);
        // The image button starts a chooser for a result, and the test answers with RESULT_OK and
        // the registered uri as a picker would.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_collage_blur).getVisibility());
        // Taking a background photo shows the blur button and switches to flipper child 5.
        assertEquals(5, activity.flipper.getDisplayedChild());
        float[] aboveMiddle = gap(activity, 0.2F);
        // 3% down is far inside the yellow top 40% of the photo, so the blur leaves it within 8
        // per channel of yellow.
        assertTrue(near(Color.YELLOW, pixel(activity, gap(activity, 0.03F)), 8));
        int blurred = pixel(activity, aboveMiddle);
        // At 20% the blur already mixes in some blue while red stays above 128.
        assertTrue("blurred " + Integer.toHexString(blurred), Color.blue(blurred) > 8 && Color.red(blurred) > 128);

        slide(activity, R.id.seekbar_collage_blur, 0);
        // Blur 0 leaves the spacing exactly yellow.
        assertEquals(Color.YELLOW, pixel(activity, aboveMiddle));
        slide(activity, R.id.seekbar_collage_blur, 100);
        int moreBlurred = pixel(activity, aboveMiddle);
        // Blur 100 mixes in more blue than the default.
        assertTrue("blurred more " + Integer.toHexString(moreBlurred), Color.blue(moreBlurred) > Color.blue(blurred));
    }

    @Test
    public void cascadeDrawsTheNumberOfShrinkingCopiesTheSliderAsks() throws Exception {
        // blue with a thin red strip on the left: each copy shows one red strip
        Bitmap photo = photo(100, 100, Color.BLUE, Color.BLUE);
        // A 4 px red strip on the left edge of a blue 100x100 photo.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 100; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        CollageArtActivity activity = openOne(photo);
        click(activity, R.id.button_collage_cascade);
        // Cascade is flipper child 6; its blur is set to 0 so the strips keep their colour.
        assertEquals(6, activity.flipper.getDisplayedChild());
        slide(activity, R.id.seekbar_collage_blur_cascade, 0);
        // Copy counts 0 and 3.
        for (int number = 0; number <= 3; number += 3) {
            slide(activity, R.id.seekbar_cascade_number, number);
            RectF cell = onScreen(activity, cells(activity)[0]);
            View view = activity.collageView;
            Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(drawn));
            int strips = 0;
            boolean inStrip = false;
            // Scans the row through the cell's centre from x 0 up to just before the cell,
            // counting each entry into a red run as one strip.
            for (int x = 0; x < cell.left - 1; x++) {
                int c = drawn.getPixel(x, (int) cell.centerY());
                boolean red = Color.red(c) > 128 && Color.blue(c) < 128;
                if (red && !inStrip) {
                    strips++;
                }
                inStrip = red;
            }
            // For count 3 that is 5 strips.
            assertEquals("the background and " + (number + 1) + " copies", number + 2, strips);
        }
    }

    @Test
    public void onePhotoShowsTheSinglePhotoToolsItsBorderAndTheScreenModes() throws Exception {
        CollageArtActivity activity = openOne(photo(200, 100, Color.RED, Color.BLUE));
        // The single-photo tools are shown, while the corner slider and swap button are hidden.
        for (int id : new int[]{R.id.button_collage_border, R.id.button_collage_screen_mode, R.id.button_collage_cascade,
                R.id.button_collage_blur}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.seekbar_corner_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_collage_context_swap).getVisibility());

        // blur pulses the size once to show the background, then keeps the size slider's
        float width = onScreen(activity, cells(activity)[0]).width();
        click(activity, R.id.button_collage_blur);
        // After 200 ms the cell is narrower; 3 s later it is back to its width within 0.5 px.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(onScreen(activity, cells(activity)[0]).width() < width);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(width, onScreen(activity, cells(activity)[0]).width(), 0.5F);
        click(activity, R.id.button_collage_border);
        // The border slider is flipper child 7; before it moves, 2% in from the cell's left edge
        // is still red.
        assertEquals(7, activity.flipper.getDisplayedChild());
        assertEquals(Color.RED, cellPixel(activity, 0, 0.02F, 0.5F));
        slide(activity, R.id.seekbar_collage_border, 51);
        // Border 51 whitens the point at 2%, while 20% in stays red.
        assertEquals(Color.WHITE, cellPixel(activity, 0, 0.02F, 0.5F));
        assertEquals(Color.RED, cellPixel(activity, 0, 0.2F, 0.5F));

        Button mode = activity.findViewById(R.id.button_collage_screen_mode);
        String[] labels = {activity.getString(R.string.hdr_fx_original), activity.getString(R.string.square),
                activity.getString(R.string.instagram)};
        // Each click of the mode button moves to the next label; the 200x100 photo gives ratio 2
        // in the original mode and 1 in the other two.
        float[] ratios = {2, 1, 1};
        for (int k = 0; k < 3; k++) {
            click(activity, R.id.button_collage_screen_mode);
            assertEquals(labels[k], mode.getText().toString());
            RectF cell = onScreen(activity, cells(activity)[0]);
            assertEquals(labels[k], ratios[k], cell.width() / cell.height(), 0.02F);
            assertEquals(labels[k], Color.RED, pixel(activity, in(cell, 0.25F, 0.5F)));
            assertEquals(labels[k], Color.BLUE, pixel(activity, in(cell, 0.75F, 0.5F)));
            // Two pixels above the cell is not red: the photo stays inside the cell.
            assertNotEquals(labels[k], Color.RED, pixel(activity, new float[]{cell.left + 10, cell.top - 2}));
        }
    }

    @Test
    public void aTappedCellTakesTheContextToolsAndTheirLimitToasts() throws Exception {
        CollageArtActivity activity = open(false, photo(120, 90, Color.RED, Color.BLUE), photo(120, 90, Color.GREEN, Color.GREEN));
        View collage = activity.collageView;
        // Tapping a cell's centre selects it and shows the context menu.
        tap(collage, in(onScreen(activity, cells(activity)[0]), 0.5F, 0.5F));
        assertEquals(0, activity.collageView.selectedCell);
        assertEquals(View.VISIBLE, activity.contextMenu.getVisibility());
        assertEquals(Color.RED, cellPixel(activity, 0, 0.25F, 0.5F));
        assertEquals(Color.BLUE, cellPixel(activity, 0, 0.75F, 0.5F));

        click(activity, R.id.button_collage_context_flip_horizontal);
        // Flipping horizontally swaps the halves, and a second flip restores them.
        assertEquals(Color.BLUE, cellPixel(activity, 0, 0.25F, 0.5F));
        click(activity, R.id.button_collage_context_flip_horizontal);
        click(activity, R.id.button_collage_context_rotate_right);
        // Turning right puts the red left half on top.
        assertEquals(Color.RED, cellPixel(activity, 0, 0.5F, 0.25F));
        assertEquals(Color.BLUE, cellPixel(activity, 0, 0.5F, 0.75F));
        click(activity, R.id.button_collage_context_rotate_left);
        click(activity, R.id.button_collage_context_flip_vertical);
        // After turning back, a vertical flip leaves red on the left.
        assertEquals(Color.RED, cellPixel(activity, 0, 0.25F, 0.5F));

        // the photo just covers the cell: no smaller, and no further up
        click(activity, R.id.button_collage_context_zoom_out);
        // Zooming out is refused with the minimum-zoom toast.
        assertEquals(activity.getString(R.string.collage_lib_minimum_zoom), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.button_collage_move);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_move).getVisibility());
        click(activity, R.id.button_collage_context_move_up);
        // Moving up is refused with the top-limit toast, while moving left brings blue to 45%
        // across.
        assertEquals(activity.getString(R.string.collage_lib_max_top), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.button_collage_context_move_left);
        assertEquals(Color.BLUE, cellPixel(activity, 0, 0.45F, 0.5F));
        click(activity, R.id.button_collage_context_move_right);
        click(activity, R.id.button_collage_context_zoom_in);
        // After moving back right and zooming in, 45% across shows red again.
        assertEquals(Color.RED, cellPixel(activity, 0, 0.45F, 0.5F));
        // turned 10 degrees clockwise, the upper part of the red-blue line moves right
        assertEquals(Color.BLUE, cellPixel(activity, 0, 0.56F, 0.15F));
        click(activity, R.id.button_collage_context_rotate_positive);
        // Turning the other way puts blue back at the same point.
        assertEquals(Color.RED, cellPixel(activity, 0, 0.56F, 0.15F));
        click(activity, R.id.button_collage_context_rotate_negative);
        assertEquals(Color.BLUE, cellPixel(activity, 0, 0.56F, 0.15F));

        click(activity, R.id.button_collage_context_fit);
        // Fitting shows the whole wider photo, leaving white background near the cell's top.
        assertEquals(Color.WHITE, cellPixel(activity, 0, 0.5F, 0.1F));
        click(activity, R.id.button_collage_context_center);
        // Centring again leaves red near the top of the left quarter.
        assertEquals(Color.RED, cellPixel(activity, 0, 0.25F, 0.1F));
    }

    @Test
    public void aDragMovesACellsPhotoAPinchScalesItAndTheBorderHandleReshapesTheCells() throws Exception {
        CollageArtActivity activity = open(false, photo(120, 90, Color.RED, Color.BLUE), photo(120, 90, Color.GREEN, Color.GREEN));
        View collage = activity.collageView;
        float[] p = in(onScreen(activity, cells(activity)[0]), 0.5F, 0.5F);
        assertEquals(Color.BLUE, cellPixel(activity, 0, 0.6F, 0.5F));
        touch(collage, MotionEvent.ACTION_DOWN, p);
        touch(collage, MotionEvent.ACTION_MOVE, p[0] + 20, p[1]);
        touch(collage, MotionEvent.ACTION_MOVE, p[0] + 40, p[1]);
        touch(collage, MotionEvent.ACTION_UP, p[0] + 40, p[1]);
        // A 40 px drag right shifts the photo, so red reaches 60% across and blue 90%.
        assertEquals(Color.RED, cellPixel(activity, 0, 0.6F, 0.5F));
        assertEquals(Color.BLUE, cellPixel(activity, 0, 0.9F, 0.5F));

        float scale = cells(activity)[0].getScale();
        assertEquals(Color.BLUE, cellPixel(activity, 0, 0.8F, 0.5F));
        float top = p[1] - 140;
        touch(collage, MotionEvent.ACTION_DOWN, p[0], top);
        // A second finger 180 px below the first, its index shifted into the action.
        touch(collage, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p[0], top, p[0], top + 180);
        // Widening the span from 180 to 340 px, about 1.9 times, must scale the photo by more than
        // 1.3.
        for (int span : new int[]{200, 240, 280, 340}) {
            touch(collage, MotionEvent.ACTION_MOVE, p[0], top, p[0], top + span);
        }
        touch(collage, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p[0], top, p[0], top + 340);
        touch(collage, MotionEvent.ACTION_UP, p[0], top);
        assertTrue("scaled " + cells(activity)[0].getScale(), cells(activity)[0].getScale() > scale * 1.3F);
        assertEquals(Color.RED, cellPixel(activity, 0, 0.8F, 0.5F));

        // the border between the columns, dragged 40 px right: the left cell grows
        float[] handle = {activity.collageView.cellPaths.get(0).handles.get(0).position.x + cells(activity)[0].offsetX,
                activity.collageView.cellPaths.get(0).handles.get(0).position.y + cells(activity)[0].offsetY};
        activity.collageView.animMatrix.mapPoints(handle);
        // 20 px right of and 60 px above the handle, a point in the right cell, green before the
        // drag.
        float[] right = {handle[0] + 20, handle[1] - 60};
        assertEquals(Color.GREEN, pixel(activity, right));
        touch(collage, MotionEvent.ACTION_DOWN, handle);
        touch(collage, MotionEvent.ACTION_MOVE, handle[0] + 20, handle[1]);
        touch(collage, MotionEvent.ACTION_MOVE, handle[0] + 40, handle[1]);
        touch(collage, MotionEvent.ACTION_UP, handle[0] + 40, handle[1]);
        // Dragging the border right widens the left cell, whose blue half now covers that point,
        // while the right cell's centre stays green.
        assertEquals("the left photo's blue half", Color.BLUE, pixel(activity, right));
        assertEquals(Color.GREEN, cellPixel(activity, 1, 0.5F, 0.5F));
    }

    /** The photo's turn clockwise, from its matrix. */
    private static double turn(StickerItem photo) {
        float[] v = new float[9];
        photo.matrix.getValues(v);
        // atan2 of the y-skew and x-scale gives the turn in degrees; for a quarter turn clockwise
        // the x-scale is 0 and the y-skew positive, giving 90.
        return Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    @Test
    public void aFreePhotoTurnsByItsHandleAndByTwoFingersSnappingToRightAngles() throws Exception {
        // A free collage; tapping the photo's frame centre selects it.
        CollageArtActivity activity = open(true, photo(120, 90, Color.RED, Color.BLUE), photo(120, 90, Color.GREEN, Color.GREEN));
        View collage = activity.collageView;
        StickerItem photo = cells(activity)[0];
        tap(collage, new float[]{photo.frame.centerX(), photo.frame.centerY()});
        assertEquals(photo, cells(activity)[activity.collageView.selectedCell]);

        // the rotate handle (bottom right corner) taken 88 degrees clockwise round the centre
        float cx = photo.frame.centerX();
        float cy = photo.frame.centerY();
        float dx = photo.frame.right - cx;
        float dy = photo.frame.bottom - cy;
        touch(collage, MotionEvent.ACTION_DOWN, photo.frame.right, photo.frame.bottom);
        // The corner offset (dx, dy) is turned by 30, 59 and 88 degrees, with y growing downward
        // so positive angles go clockwise.
        for (int degrees = 30; degrees <= 88; degrees += 29) {
            double a = Math.toRadians(degrees);
            touch(collage, MotionEvent.ACTION_MOVE, (float) (cx + dx * Math.cos(a) - dy * Math.sin(a)),
                    (float) (cy + dx * Math.sin(a) + dy * Math.cos(a)));
        }
        // Releasing at the offset turned by 90 degrees; the check requires exactly 90.
        touch(collage, MotionEvent.ACTION_UP, cx - dy, cy + dx);
        assertEquals(90, turn(photo), 0.01);
        // Clockwise, the red left half ends up above the centre.
        assertEquals(Color.RED, pixel(activity, new float[]{cx, cy - 20}));
        assertEquals(Color.BLUE, pixel(activity, new float[]{cx, cy + 20}));

        // two fingers turned another 88 degrees clockwise: upside down
        touch(collage, MotionEvent.ACTION_DOWN, cx - 40, cy);
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Both fingers sit 40 px left and right of the centre, then turn about it to 88 degrees
        // without being released.
        touch(collage, second, cx - 40, cy, cx + 40, cy);
        for (int degrees = 30; degrees <= 88; degrees += 29) {
            float x = (float) (40 * Math.cos(Math.toRadians(degrees)));
            float y = (float) (40 * Math.sin(Math.toRadians(degrees)));
            touch(collage, MotionEvent.ACTION_MOVE, cx - x, cy - y, cx + x, cy + y);
        }
        // The photo snaps to a half turn; abs is used because atan2 may report it as 180 or -180.
        assertEquals(180, Math.abs(turn(photo)), 0.01);
        // The photo's current centre, read after turning, is used for sampling.
        float[] centre = photo.getCenterPoint();
        assertEquals(Color.BLUE, pixel(activity, new float[]{centre[0] - 20, centre[1]}));
        assertEquals(Color.RED, pixel(activity, new float[]{centre[0] + 20, centre[1]}));
    }

    private static float[] centre(CollageArtActivity activity, int cell) {
        return in(onScreen(activity, cells(activity)[cell]), 0.5F, 0.5F);
    }

    @Test
    public void swapExchangesTwoPhotosAtOnceOrAfterASecondTap() throws Exception {
        CollageArtActivity two = open(false, solid(2));
        tap(two.collageView, centre(two, 0));
        click(two, R.id.button_collage_context_swap);
        // With two photos, swap exchanges them at once.
        assertEquals(Color.GREEN, cellPixel(two, 0, 0.5F, 0.5F));
        assertEquals(Color.RED, cellPixel(two, 1, 0.5F, 0.5F));

        CollageArtActivity three = open(false, solid(3));
        tap(three.collageView, centre(three, 0));
        click(three, R.id.button_collage_context_swap);
        // With three photos, swap waits for a second tap, showing the selection hint and leaving
        // the photos in place.
        assertEquals(View.VISIBLE, three.findViewById(R.id.select_image_swap).getVisibility());
        assertEquals(Color.RED, cellPixel(three, 0, 0.5F, 0.5F));
        // Tapping cell 2 swaps it with cell 0 and hides the hint, while cell 1 is untouched.
        tap(three.collageView, centre(three, 2));
        assertEquals(View.INVISIBLE, three.findViewById(R.id.select_image_swap).getVisibility());
        assertEquals(Color.BLUE, cellPixel(three, 0, 0.5F, 0.5F));
        assertEquals(Color.GREEN, cellPixel(three, 1, 0.5F, 0.5F));
        assertEquals(Color.RED, cellPixel(three, 2, 0.5F, 0.5F));
    }

    @Test
    public void deleteAsksThenLaysOutTheOtherPhotosAndIsRefusedForTheLastOne() throws Exception {
        CollageArtActivity activity = open(false, solid(3));
        tap(activity.collageView, centre(activity, 1));
        click(activity, R.id.button_collage_context_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_image_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Only confirming the dialog deletes the selected green photo.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(2, cells(activity).length);
        // Two cells remain, and the layout list switches to the 2-photo presets.
        assertEquals(LayoutBuilder.presets[1].length, activity.gridList.getAdapter().getItemCount());
        assertEquals(Color.RED, cellPixel(activity, 0, 0.5F, 0.5F));
        assertEquals(Color.BLUE, cellPixel(activity, 1, 0.5F, 0.5F));

        // a free collage of one photo: releasing its delete handle is refused
        CollageArtActivity one = open(true, solid(1));
        StickerItem photo = cells(one)[0];
        tap(one.collageView, new float[]{photo.frame.centerX(), photo.frame.centerY()});
        // With the photo selected, a tap at its frame's top-left corner triggers the delete
        // handle, which is refused with a toast.
        tap(one.collageView, new float[]{photo.frame.left, photo.frame.top});
        assertEquals(one.getString(R.string.collage_lib_delete_last_image_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cells(one).length);
    }

    @Test
    public void cropOffersItsPresetsAndTheCellShowsTheCroppedPhotoWhileBackAborts() throws Exception {
        CollageArtActivity activity = open(false, photo(120, 90, Color.RED, Color.BLUE), photo(120, 90, Color.GREEN, Color.GREEN));
        tap(activity.collageView, centre(activity, 0));
        click(activity, R.id.button_collage_context_crop);
        CropFragment crop = (CropFragment) activity.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        CropView view = crop.cropView;
        int[] presets = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11};
        // Ratios in button order; the first is the photo's own 120:90.
        float[] ratios = {120 / 90F, 1, 2, 0.5F, 1.5F, 2 / 3F, 4 / 3F, 0.75F, 0.8F, 16 / 9F, 9 / 16F};
        for (int k = 0; k < presets.length; k++) {
            crop.getView().findViewById(presets[k]).performClick();
            float w = view.getRightPos() - view.getLeftPos();
            float h = view.getBottomPos() - view.getTopPos();
            assertEquals("preset " + k, ratios[k], w / h, 0.03F);
            // Each preset box spans either the full width of 120 or the full height of 90.
            assertTrue(w == 120 || h == 90);
            assertEquals(activity.getColor(R.color.bg_main2), ((Button) crop.getView().findViewById(presets[k])).getCurrentTextColor());
        }
        // 1:2, dragged to the left edge: the red half only
        crop.getView().findViewById(R.id.button4).performClick();
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2F, view.getHeight() / 2F);
        touch(view, MotionEvent.ACTION_MOVE, 0, view.getHeight() / 2F);
        touch(view, MotionEvent.ACTION_UP, 0, view.getHeight() / 2F);
        assertEquals(0, view.getLeftPos());
        assertEquals(45, view.getRightPos());
        crop.getView().findViewById(R.id.button_ok).performClick();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        // OK closes the crop fragment and gives the cell a 45 px wide bitmap that is entirely red.
        assertEquals(45, cells(activity)[0].getBitmap().getWidth());
        assertEquals(Color.RED, cellPixel(activity, 0, 0.75F, 0.5F));

        click(activity, R.id.button_collage_context_crop);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment").isVisible());
        // Back closes the reopened crop without applying it, so the width stays 45.
        activity.onBackPressed();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        assertEquals(45, cells(activity)[0].getBitmap().getWidth());
    }

    @Test
    public void theGridLockStopsMovingAndAsksBeforeUnlocking() throws Exception {
        CollageArtActivity activity = open(false, photo(120, 90, Color.RED, Color.BLUE), photo(120, 90, Color.GREEN, Color.GREEN));
        click(activity, R.id.button_collage_grid_lock);
        assertTrue(CollageArtActivity.isGridLocked);
        float[] p = centre(activity, 0);
        touch(activity.collageView, MotionEvent.ACTION_DOWN, p);
        touch(activity.collageView, MotionEvent.ACTION_MOVE, p[0] + 20, p[1]);
        touch(activity.collageView, MotionEvent.ACTION_MOVE, p[0] + 40, p[1]);
        touch(activity.collageView, MotionEvent.ACTION_UP, p[0] + 40, p[1]);
        // While locked, the drag leaves the photo in place, so blue is still at 60% across.
        assertEquals(Color.BLUE, cellPixel(activity, 0, 0.6F, 0.5F));

        click(activity, R.id.button_collage_grid_lock);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.collage_lib_unlock_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The second click only asks; the lock holds until the positive button is pressed.
        assertTrue(CollageArtActivity.isGridLocked);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(!CollageArtActivity.isGridLocked);
        touch(activity.collageView, MotionEvent.ACTION_DOWN, p);
        touch(activity.collageView, MotionEvent.ACTION_MOVE, p[0] + 20, p[1]);
        touch(activity.collageView, MotionEvent.ACTION_MOVE, p[0] + 40, p[1]);
        touch(activity.collageView, MotionEvent.ACTION_UP, p[0] + 40, p[1]);
        // Once unlocked, the same drag moves the photo and red reaches 60% across.
        assertEquals(Color.RED, cellPixel(activity, 0, 0.6F, 0.5F));
    }
}
