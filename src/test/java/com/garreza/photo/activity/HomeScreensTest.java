/*
 * Opens three screens reached from the home screen directly with hand-made intents and checks what
 * each shows: the body editor's turned photo and title, the collection's list of saved pictures or
 * its empty message, and the multi-photo chooser's selection limit and the collage intent it
 * starts. The static photo helper writes a two-colour test picture and is shared with
 * MainActivityTest.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import beautyroom.light.spiral.photo.editor2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens the home screen opens, on their own: the beauty / hair colour editor, the collection, the chooser. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /** A w x h picture, red on its left half and green on its right, written as file. */
    static File photo(File file, int w, int h) throws Exception {
        // Fills green, then paints the columns x < w / 2 red: for w = 80, x = 0..39 is red and
        // 40..79 green.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        for (int x = 0; x < w / 2; x++) {
            for (int y = 0; y < h; y++) bitmap.setPixel(x, y, Color.RED);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The name picks the format: a .png name keeps colours exact, anything else is a JPEG
            // at quality 100, whose colours are near but not exact.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void slimBodyShowsThePhotoTurnedAndHairColourItsTitle() throws Exception {
        // Turned by 90 degrees, the 80 x 40 picture becomes 40 x 80 with its red left half on top,
        // so (20, 10) is red and (20, 70) green.
        File file = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "body.png"), 80, 40);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlimBodyActivity.class)
                .putExtra("path", file.getPath()).putExtra("orientationImage", 90).putExtra("HairColor", true);
        SlimBodyActivity screen = Robolectric.buildActivity(SlimBodyActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_slim_body_photo)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(80, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(20, 10));
        assertEquals(Color.GREEN, shown.getPixel(20, 70));
        assertEquals("Hair colour", ((TextView) screen.findViewById(R.id.txt_slim_body_title)).getText().toString());
        screen.findViewById(R.id.btn_slim_body_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void collectionListsTheSavedPicturesOrSaysThereAreNone() throws Exception {
        GalleryActivity empty = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_gallery_empty).getVisibility());

        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        photo(new File(pictures, "Collage/collage_1.jpg"), 60, 60);
        // The cut PNG is dated 10 s ahead so it sorts as newest; the collage JPEG sits in a
        // subfolder and the text file is not a picture, so the count of 2 shows subfolders are
        // read and non-pictures skipped.
        photo(new File(pictures, "cut_1.png"), 60, 60).setLastModified(System.currentTimeMillis() + 10_000);
        new File(pictures, "notes.txt").createNewFile();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(View.GONE, gallery.findViewById(R.id.txt_gallery_empty).getVisibility());
        RecyclerView grid = gallery.findViewById(R.id.rcv_gallery);
        assertEquals(2, grid.getAdapter().getItemCount());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap(); // the newest
        // Red at (5, 30) is the left half of the cut picture.
        assertEquals(Color.RED, thumb.getPixel(5, 30));
    }

    @Test
    public void listPhotoStartsWithThePhotoPickedAndOpensTheCollageWithAsManyAsAllowed() throws Exception {
        File first = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p1.png"), 40, 40);
        // Photos.rows is static and shared with MainActivityTest, so it is cleared before rows
        // with ids 1 to 3 are added in order; id 2 is the photo the screen starts with.
        MainActivityTest.Photos.rows.clear();
        for (long id = 1; id <= 3; id++) {
            File file = id == 2 ? first : photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "q" + id + ".png"), 40, 40);
            MainActivityTest.Photos.rows.add(new Object[]{id, file.getPath(), "Camera", 0});
        }
        // Registering under the authority "media" routes MediaStore image queries to the Photos
        // provider.
        Robolectric.setupContentProvider(MainActivityTest.Photos.class, "media");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListPhotoActivity.class)
                .putExtra("IMAGE_PATH", first.getPath()).putExtra("KEY_CHOOSE", 2).putExtra("KEY_MAX_COUNT", 2);
        ListPhotoActivity screen = Robolectric.buildActivity(ListPhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Button done = screen.findViewById(R.id.btn_gallery_done);
        // With only the starting photo chosen, Done is disabled.
        assertFalse(done.isEnabled());
        RecyclerView grid = screen.findViewById(R.id.rcv_gallery_photos);
        // Grid children follow row order, so child 2 is id 3 and child 0 is id 1: the chosen ids
        // become 2 then 3, and the click on id 1 is refused.
        grid.getChildAt(2).performClick();
        grid.getChildAt(0).performClick(); // a third: more than allowed
        assertEquals("Done (2/2)", done.getText().toString());
        done.performClick();
        Intent collage = shadowOf(screen).getNextStartedActivity();
        assertEquals(CollageArtActivity.class.getName(), collage.getComponent().getClassName());
        assertArrayEquals(new long[]{2, 3}, collage.getLongArrayExtra("photo_id_list"));

        screen.findViewById(R.id.btn_gallery_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
