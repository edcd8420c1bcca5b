/*
 * Robolectric tests of CutActivity. The first writes a 200 x 100 two-colour PNG to the cache and
 * opens the activity on it with orientation 90. It erases a short stroke in the editor and saves,
 * then expects a PNG in the external pictures folder, reached through the result intent, with the
 * stroke transparent. The second starts the activity with no picture and expects it to finish.
 */
package com.garreza.photo.activity;

import static app.editor.blur.BrushTestSupport.picture;
import static app.editor.blur.BrushTestSupport.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import beautyroom.light.spiral.photo.editor2.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CutActivityTest {

    @Test
    public void cutOutShowsThePhotoTurnedAndSavesAPngWithTheErasedPartTransparent() throws Exception {
        // 200 x 100: red left half, green right half. Turned 90 degrees: red on top.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture(200, 100, Color.GREEN, Color.RED, 0, 0, 100, 100).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("path", photo.getPath()).putExtra("orientationImage", 90);
        // setup runs the lifecycle to resumed; idling the main looper then runs loading that was
        // posted meanwhile.
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Bitmap shown = cut.editor.getOriginalBitmap();
        // Turned 90 degrees, the 200-wide photo is 100 wide and 200 high, so (50, 30) lies in the
        // red top and (50, 170) in the green bottom.
        assertEquals(100, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(50, 30));
        assertEquals(Color.GREEN, shown.getPixel(50, 170));

        // A one-pixel diagonal stroke at picture point (50, 30), mapped through the editor's
        // matrix.
        stroke(cut.editor, cut.editor.matrix, 50, 30, 51, 31);
        cut.findViewById(R.id.btn_cut_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        File saved = new File(shadowOf(cut).getResultIntent().getData().getPath());
        assertEquals(cut.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The saved PNG keeps the turned layout: transparent where stroked, green where untouched.
        assertEquals(0, Color.alpha(png.getPixel(50, 30)));
        assertEquals(Color.GREEN, png.getPixel(50, 170));
        assertTrue(cut.isFinishing());
    }

    @Test
    public void aMissingPictureClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class).putExtra("from", -4);
        // Deleting the temp file and passing from -4 leave no picture to load.
        RuntimeEnvironment.getApplication().deleteFile(CutActivity.TEMP_FILE);
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        assertTrue(cut.isFinishing());
    }
}
