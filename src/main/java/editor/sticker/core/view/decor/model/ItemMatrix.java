package editor.sticker.core.view.decor.model;

import android.graphics.Matrix;

/**
 * The matrix that places a decoration on screen.
 */
public class ItemMatrix extends Matrix {
    public ItemMatrix() {
    }

    public ItemMatrix(Matrix src) {
        super(src);
    }
}
