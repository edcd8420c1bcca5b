/*
 * Opens CollageArtActivity from intents shaped like gallery and main-screen launches. Photos are
 * fed either through the Robolectric content resolver under MediaStore ids or as a PNG file in the
 * cache directory. open() pumps the main looper until the loader has set collageView or finished
 * the activity. Drawn output is read by rendering collageView into a bitmap and mapping cell
 * coordinates through animMatrix, so each colour check lands where a user would see it.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import beautyroom.light.spiral.photo.editor2.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import lib.collagekit.core.collage.shape.model.StickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollageArtActivityTest {
    /**
     * Photo i is solid COLORS[i], so the colour at a cell's centre tells which photo it shows.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    /**
     * Starts the collage and waits for LoadImagesTask (worker thread, then the main thread).
     */
    private CollageArtActivity open(Intent intent) throws InterruptedException {
        CollageArtActivity activity = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().get();
        // At most 300 rounds of 10 ms, about 3 s, ending early once collageView exists or the
        // activity is finishing, the latter being how a failed load shows up.
        for (int i = 0; i < 300 && activity.collageView == null && !activity.isFinishing(); i++) {
            // Sleeping gives the worker thread time, and idling then runs whatever it posted to
            // the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static byte[] png(int width, int height, int leftColor, int rightColor) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(leftColor);
        // Columns from width / 2 onward take rightColor; for a 200 px photo that is columns
        // 100..199. Equal colours give a solid photo.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, rightColor);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so decoded pixels match the colours exactly and equality checks hold.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The collage as drawn, and the colour at a point of a cell (0.5, 0.5 = its centre), through
     * the collage's zoom.
     */
    private static int colorIn(CollageArtActivity activity, Bitmap drawn, StickerItem cell, float fx, float fy) {
        RectF b = cell.bounds;
        // A fraction of the cell's bounds in collage coordinates; for bounds 0..100 wide, fx 0.5
        // gives 50.
        float[] p = {b.left + b.width() * fx, b.top + b.height() * fy};
        // animMatrix carries collage coordinates to view pixels, including the collage's zoom.
        activity.collageView.animMatrix.mapPoints(p);
        return drawn.getPixel((int) p[0], (int) p[1]);
    }

    private static Bitmap draw(CollageArtActivity activity) {
        View view = activity.collageView;
        // The bitmap has the view's size, so points mapped through animMatrix fall inside it.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    @Test
    public void opensTwoAndThreeGalleryPhotosEachInItsCellOfTheFirstLayout() throws Exception {
        // Indexed by photo count: 2 photos offer 2 layouts, 3 photos offer 4.
        int[] layoutsOffered = {0, 0, 2, 4};
        for (int count = 2; count <= 3; count++) {
            long[] ids = new long[count];
            for (int i = 0; i < count; i++) {
                // Ids 40, 41 and 42; the 3-photo round registers 40 and 41 again with the same
                // colours.
                ids[i] = 40 + i;
                byte[] photo = png(120, 90, COLORS[i], COLORS[i]);
                // Each read gets a fresh stream over the same bytes, so the photo can be decoded
                // more than once.
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[i]),
                        () -> new ByteArrayInputStream(photo));
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class)
                    .putExtra("photo_id_list", ids).putExtra("photo_orientation_list", new int[count]);
            CollageArtActivity activity = open(intent);

            assertEquals(layoutsOffered[count], activity.gridList.getAdapter().getItemCount());
            // One cell group per offered layout, and the first layout is current after loading.
            assertEquals(layoutsOffered[count], activity.collageView.cellGroups.size());
            assertEquals(0, activity.collageView.currentIndex);
            StickerItem[] cells = activity.collageView.cellGroups.get(0).items;
            assertEquals(count, cells.length);
            Bitmap drawn = draw(activity);
            for (int i = 0; i < count; i++) {
                assertEquals("photo " + i + " of " + count, COLORS[i], colorIn(activity, drawn, cells[i], 0.5F, 0.5F));
                if (i > 0) {
                    // Cells of the first layout run left to right without overlap.
                    assertTrue("side by side", cells[i].bounds.left >= cells[i - 1].bounds.right);
                }
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void anOpenPanelIsAsTallAsItselfAndClosedItLeavesTheWholeCollageBetweenTheTopBarAndTheToolRow() throws Exception {
        CollageArtActivity activity = CollageStickersTest.open(3);
        // the sticker panel is the tallest, the pen's lower
        CollageStickersTest.click(activity, R.id.button_mirror_sticker);
        CollageStickersTest.click(activity, R.id.button_mirror_pen);
        // With the pen panel shown after the sticker panel, the flipper's height matches its
        // current child, not the tallest one.
        assertEquals(activity.flipper.getCurrentView().getHeight(), activity.flipper.getHeight());
        activity.onBackPressed();
        CollageStickersTest.settle();

        RectF collage = new RectF();
        // The union of every cell's bounds, mapped to the screen, is the whole collage; it must
        // fit between the sponsor area's bottom and the footer's top once the panel is closed.
        for (StickerItem cell : activity.collageView.cellGroups.get(0).items) {
            collage.union(cell.bounds);
        }
        activity.collageView.animMatrix.mapRect(collage);
        assertTrue(collage.top >= activity.findViewById(R.id.fml_collage_sponsor).getBottom());
        assertTrue(collage.bottom <= activity.findViewById(R.id.collage_footer_container).getTop());
    }

    @Test
    public void opensOnePhotoFromMainTurnedByItsOrientation() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "one.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(200, 100, Color.RED, Color.BLUE));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class)
                .putExtra("selected_image_path", file.getAbsolutePath())
                .putExtra("photo_orientation_list", new int[]{90})
                .putExtra("is_scrap_book", false).putExtra("is_shape", false)
                .putExtra("wherefrom", CollageArtActivity.FROM_MAIN);
        CollageArtActivity activity = open(intent);

        assertEquals(1, activity.gridList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_collage_layout).getVisibility());
        StickerItem cell = activity.collageView.cellGroups.get(0).items[0];
        Bitmap drawn = draw(activity);
        // turned a quarter clockwise, the red left half is on top
        assertEquals(Color.RED, colorIn(activity, drawn, cell, 0.5F, 0.3F));
        assertEquals(Color.BLUE, colorIn(activity, drawn, cell, 0.5F, 0.7F));
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheCollageWithAMessage() throws Exception {
        // A path that does not exist, so the load fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class)
                .putExtra("selected_image_path", "/nowhere/missing.jpg")
                .putExtra("wherefrom", CollageArtActivity.PERMISSION_REQUEST_CODE);
        CollageArtActivity activity = open(intent);

        assertTrue(activity.isFinishing());
        // The failed load leaves collageView unset and shows the load error as a toast while the
        // activity finishes.
        assertNull(activity.collageView);
        assertEquals(activity.getString(R.string.collage_load_error_message), ShadowToast.getTextOfLatestToast());
        // "wherefrom" 123 hides the layout button
        assertEquals(View.GONE, activity.findViewById(R.id.button_collage_layout).getVisibility());
    }
}
