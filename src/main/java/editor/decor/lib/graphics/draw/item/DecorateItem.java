package editor.decor.lib.graphics.draw.item;

import android.graphics.Matrix;
import android.graphics.Paint;

import editor.sticker.core.view.decor.model.ItemMatrix;

/**
 * A text decoration over the collage: its text and paint, the matrix that places it on screen,
 * and that matrix relative to the collage's zoom (source matrix), so it follows the collage.
 */
public class DecorateItem {
    public String text;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ItemMatrix matrix = new ItemMatrix();
    public Matrix sourceMatrix = new Matrix();
    public boolean moved;

    public DecorateItem(String text) {
        this.text = text;
        paint.setTextSize(48.0F);
    }

    public ItemMatrix getMatrix() {
        return matrix;
    }

    public Matrix getSourceMatrix() {
        return sourceMatrix;
    }

    /**
     * True while the text still has its first placement.
     */
    public boolean isDefault() {
        return !moved;
    }

    /**
     * Records the placement relative to the collage transform, so that source x transform is the
     * current screen matrix.
     */
    public void applyMatrix(Matrix collageTransform) {
        Matrix inverse = new Matrix();
        if (collageTransform.invert(inverse)) {
            sourceMatrix.set(matrix);
            sourceMatrix.postConcat(inverse);
        }
    }
}
