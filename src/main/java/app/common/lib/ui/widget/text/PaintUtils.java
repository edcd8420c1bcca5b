package app.common.lib.ui.widget.text;

import android.graphics.Paint;

public class PaintUtils {
    /** The paint's alignment as the text tool counts it: 0 left, 1 centre, 2 right. */
    public static int getAlignIndex(Paint paint) {
        Paint.Align align = paint.getTextAlign();
        return align == Paint.Align.CENTER ? 1 : align == Paint.Align.RIGHT ? 2 : 0;
    }
}
