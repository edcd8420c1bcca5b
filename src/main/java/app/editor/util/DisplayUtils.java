package app.editor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Display matrices of the editors: fitting a bitmap into a view and reading a matrix's scale.
 */
public class DisplayUtils {

    /**
     * Fit-centre matrix: the bitmap scaled by min(w / width, h / height) and centred in w x h.
     */
    public static Matrix createFitMatrix(Bitmap bitmap, int w, int h) {
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }

    /**
     * The scale factor of a matrix that scales, rotates and translates: the length of its x axis.
     */
    public static float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * A size given for a 1080 px wide screen, scaled to this screen's width.
     */
    public static int getScaledSize(Context context, float size) {
        return Math.round(size * context.getResources().getDisplayMetrics().widthPixels / 1080.0F);
    }
}
