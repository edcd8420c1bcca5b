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
            picture(320, 240, Color.BLUE, Color.BLUE, 0, 0, 0, 0).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", photo.getPath()).putExtra("MAX_SIZE", 1500).putExtra("orientationImage", 0);
        FrameEditorActivity activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        float[] values = new float[9];
        activity.imageMatrix.getValues(values);
        assertEquals(1f, values[Matrix.MSCALE_X], 0.001f);

        StickerView sticker = activity.addSticker(picture(60, 40, Color.RED, Color.RED, 0, 0, 0, 0));
        activity.showBlurFragment("eraser_sticker", activity.photo, null);
        ShadowLooper.idleMainLooper();
        BlurEraserFragment fragment = (BlurEraserFragment) activity.getSupportFragmentManager().findFragmentByTag("blur_fragment");

        // The sticker's pixel (5, 20) in photo coordinates, where the stroke erases.
        float[] point = {5 + sticker.savedStickerData.left, 20 + sticker.savedStickerData.top};
        sticker.getStickerData().getMatrix().mapPoints(point);
        stroke(fragment.editor, fragment.editor.matrix, point[0] - values[Matrix.MTRANS_X], point[1] - values[Matrix.MTRANS_Y],
                point[0] - values[Matrix.MTRANS_X] + 1, point[1] - values[Matrix.MTRANS_Y]);
        activity.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();

        Bitmap erased = sticker.getSavedStickerBitmap();
        assertEquals(60, erased.getWidth());
        assertTrue(Color.alpha(erased.getPixel(5, 20)) < 20);
        assertEquals(Color.RED, erased.getPixel(55, 20));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("blur_fragment"));
    }
}
