/*
 * Robolectric test of FrameEditorActivity's sticker eraser. It opens the activity on a plain 640 x
 * 480 photo, adds a 200 x 80 red sticker and opens the eraser fragment tagged blur_fragment. It
 * then strokes at one sticker pixel, converted from screen to the fragment editor's picture
 * coordinates, and saves. Finally it checks the sticker's saved bitmap and that the fragment is
 * gone.
 */
package com.garreza.photo.activity;

import static app.editor.blur.BrushTestSupport.picture;
import static app.editor.blur.BrushTestSupport.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import app.editor.blur.BlurEraserFragment;
import app.editor.core.widget.sticker.StickerView;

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
public class FrameEditorActivityTest {

    @Test
    public void stickerEraserMakesTheStickerTransparentWhereErased() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture(640, 480, Color.BLUE, Color.BLUE, 0, 0, 0, 0).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", photo.getPath()).putExtra("MAX_SIZE", 1500).putExtra("orientationImage", 0);
        FrameEditorActivity activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        float[] values = new float[9];
        activity.imageMatrix.getValues(values);
        // The photo shows at half scale; its translation is used below to convert screen points to
        // picture points.
        assertEquals(0.5f, values[Matrix.MSCALE_X], 0.001f);

        StickerView sticker = activity.addSticker(picture(200, 80, Color.RED, Color.RED, 0, 0, 0, 0));
        activity.showBlurFragment("eraser_sticker", activity.photo, null);
        ShadowLooper.idleMainLooper();
        BlurEraserFragment fragment = (BlurEraserFragment) activity.getSupportFragmentManager().findFragmentByTag("blur_fragment");

        // The sticker's pixel (10, 40) on the screen, less the photo's offset: where the stroke erases
        // in the editor's picture, which is as wide as the screen.
        float[] point = {10 + sticker.savedStickerData.left, 40 + sticker.savedStickerData.top};
        // Adding left and top gives the point in the space the draw matrix maps from; mapping
        // yields its screen position.
        sticker.getDrawMatrix().mapPoints(point);
        // Subtracting the photo's translation gives the editor-picture point; the stroke runs one
        // pixel to the right.
        stroke(fragment.editor, fragment.editor.matrix, point[0] - values[Matrix.MTRANS_X], point[1] - values[Matrix.MTRANS_Y],
                point[0] - values[Matrix.MTRANS_X] + 1, point[1] - values[Matrix.MTRANS_Y]);
        activity.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();

        Bitmap erased = sticker.getSavedStickerBitmap();
        assertEquals(200, erased.getWidth());
        // A limit of 20 rather than 0 allows a little leftover alpha; pixel (190, 40), far from
        // the stroke, stays red.
        assertTrue(Color.alpha(erased.getPixel(10, 40)) < 20);
        assertEquals(Color.RED, erased.getPixel(190, 40));
        // Saving also removes the eraser fragment.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("blur_fragment"));
    }
}
