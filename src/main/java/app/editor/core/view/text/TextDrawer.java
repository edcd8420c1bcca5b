package app.editor.core.view.text;

import android.graphics.Canvas;

import editor.decor.lib.graphics.draw.item.DecorateItem;

public class TextDrawer {
    /**
     * Draws the item's text on the canvas (whose matrix already places it); the text's baseline
     * starts one text size below the origin. Wider than maxWidth, the text is scaled down.
     */
    public static void draw(Canvas canvas, DecorateItem item, int maxWidth) {
        float textWidth = item.paint.measureText(item.text);
        canvas.save();
        if (maxWidth > 0 && textWidth > maxWidth) {
            canvas.scale(maxWidth / textWidth, maxWidth / textWidth);
        }
        canvas.drawText(item.text, 0, item.paint.getTextSize(), item.paint);
        canvas.restore();
    }
}
