package app.editor.core.widget.sticker;

import android.graphics.Matrix;

/**
 * Where a sticker lies: its matrix, and the offset (left, top) at which its bitmap is drawn under
 * the matrix, so that the matrix's origin is the sticker's centre.
 */
public class StickerData {
    public final Matrix matrix = new Matrix();
    public float left;
    public float top;

    public Matrix getMatrix() {
        return matrix;
    }
}
