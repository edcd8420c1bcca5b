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
    /** Where the saved bitmap (getSavedStickerBitmap, the sticker with its effects) is drawn under the matrix. */
    public float xPos;
    public float yPos;

    public Matrix getMatrix() {
        return matrix;
    }
}
