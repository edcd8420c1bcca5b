package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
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

/** The screens the home screen opens, on their own: the beauty / hair colour editor and the collection. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /** A w x h picture, red on its left half and green on its right, written as file. */
    static File photo(File file, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        for (int x = 0; x < w / 2; x++) {
            for (int y = 0; y < h; y++) bitmap.setPixel(x, y, Color.RED);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void slimBodyShowsThePhotoTurnedAndHairColourItsTitle() throws Exception {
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
        photo(new File(pictures, "cut_1.png"), 60, 60).setLastModified(System.currentTimeMillis() + 10_000);
        new File(pictures, "notes.txt").createNewFile();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(View.GONE, gallery.findViewById(R.id.txt_gallery_empty).getVisibility());
        RecyclerView grid = gallery.findViewById(R.id.rcv_gallery);
        assertEquals(2, grid.getAdapter().getItemCount());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap(); // the newest
        assertEquals(Color.RED, thumb.getPixel(5, 30));
    }
}
