package app.editor.blur.model.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;

import app.common.lib.ui.widget.text.FontLoader;

/**
 * A text placed on a photo: its text, position, paint (colour with its opacity, size, font,
 * alignment), font file and background colour with its own opacity.
 */
public class TextSticker implements Serializable {

    /** No background: the first colour of the background grid. */
    public static int defaultBackgroundColor = Color.TRANSPARENT;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float x, y;
    public String text = "Preview Text";
    public String fontPath;
    public int backgroundColor = defaultBackgroundColor;
    public int backgroundAlpha = 255;

    public TextSticker() {
        paint.setColor(Color.WHITE);
    }

    public TextSticker(float textSize) {
        this();
        paint.setTextSize(textSize);
    }

    public void copyFrom(TextSticker other) {
        paint = new Paint(other.paint);
        x = other.x;
        y = other.y;
        text = other.text;
        fontPath = other.fontPath;
        backgroundColor = other.backgroundColor;
        backgroundAlpha = other.backgroundAlpha;
    }

    public String getFontPath() {
        return fontPath;
    }

    /** Keeps the font's asset path and gives the paint that font when it can be read. */
    public void setFontPath(String fontPath, Context context) {
        this.fontPath = fontPath;
        android.graphics.Typeface typeface = FontLoader.getTypeface(context, fontPath);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    /** The background colour with the background's opacity. */
    public int getBackgroundColor() {
        return (backgroundColor & 0x00FFFFFF) | (Color.alpha(backgroundColor) * backgroundAlpha / 255) << 24;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** Sets the text colour, keeping the text's opacity, and returns the colour to show. */
    public int setTextColor(int color) {
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint.getColor();
    }
}
