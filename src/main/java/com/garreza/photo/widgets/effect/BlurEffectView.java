package com.garreza.photo.widgets.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import app.editor.util.BitmapUtils;

/**
 * Blur with focus, computed on the photo's pixels: focal (a sharp disc of the set size and
 * hardness over the blurred photo), motion (along a distance with a vertical drop, the angle)
 * and radial (towards the centre). The blur is laid over the photo at the fade's opacity. A
 * touch moves the centre of the focal and radial blurs.
 */
public class BlurEffectView extends View {

    public final Bitmap source;
    public final int width, height;
    public Matrix matrixSetup = new Matrix();
    public int mode;
    public float blurFocal, sizeFocal = 1, hardness, fade = 255, motion, angle, radial;
    public float centerX, centerY;
    public Bitmap shown;
    public Bitmap focalBlur;
    public int focalRadius = -1;

    public BlurEffectView(Context context, Bitmap bitmap, int width, int height) {
        super(context);
        this.source = Bitmap.createScaledBitmap(bitmap, width, height, true);
        this.width = width;
        this.height = height;
        centerX = width / 2f;
        centerY = height / 2f;
    }

    public void setMatrixSetup(Matrix matrix) {
        matrixSetup = matrix;
        invalidate();
    }

    public void setModeView(int mode) {
        this.mode = mode;
        changed();
    }

    /** Step of the focal blur, 0..0.002 of the photo's size per sample, ten samples a side. */
    public void setBlurFocal(float value) {
        blurFocal = value;
        changed();
    }

    /** Radius of the sharp disc, 1..300, in thousandths of the photo's larger side. */
    public void setSizeFocal(float value) {
        sizeFocal = value;
        changed();
    }

    /** Part of the disc, 0..100 percent, that is fully sharp; the rest fades into the blur. */
    public void setHardness(float value) {
        hardness = value;
        changed();
    }

    /** Opacity, 0..255, of the blur laid over the photo. */
    public void setFadeFocal(float value) {
        fade = value;
        changed();
    }

    /** Motion distance, 0..1 of a fifth of the photo's larger side; progress is the slider's. */
    public void setMotionBlur(float value, int progress) {
        motion = value;
        changed();
    }

    /** The motion distance in pixels. */
    public float getDistanceMotion() {
        return motion * Math.max(width, height) / 5f;
    }

    /** The vertical drop, in pixels, over the motion distance. */
    public void setAngleMotion(float value) {
        angle = value;
        changed();
    }

    /** Step of the radial blur towards the centre, 0..0.1 of the distance to it. */
    public void setValueBlurRadius(float value) {
        radial = value;
        changed();
    }

    private void changed() {
        shown = null;
        invalidate();
    }

    /** A new bitmap of the photo with the current blur. */
    public Bitmap getBitmap() {
        int[] src = new int[width * height];
        source.getPixels(src, 0, width, 0, 0, width, height);
        int[] blur = new int[width * height];
        if (mode == 0) {
            int radius = Math.round(blurFocal * 10 * Math.max(width, height));
            if (radius != focalRadius) {
                focalBlur = BitmapUtils.blur(source, radius);
                focalRadius = radius;
            }
            focalBlur.getPixels(blur, 0, width, 0, 0, width, height);
        } else if (mode == 1) {
            float length = getDistanceMotion();
            float dx = length, dy = angle;
            int steps = (int) Math.min(32, Math.max(1, Math.hypot(dx, dy)));
            for (int i = 0; i < src.length; i++) {
                blur[i] = sample(src, i % width, i / width, dx, dy, steps);
            }
        } else {
            for (int i = 0; i < src.length; i++) {
                int x = i % width, y = i / width;
                blur[i] = sample(src, x, y, (centerX - x) * radial * 2, (centerY - y) * radial * 2, 10);
            }
        }
        float outer = sizeFocal * Math.max(width, height) / 1000f;
        float inner = outer * hardness / 100f;
        for (int i = 0; i < src.length; i++) {
            float amount = fade / 255f;
            if (mode == 0) {
                float d = (float) Math.hypot(i % width - centerX, i / width - centerY);
                amount *= d <= inner ? 0 : d >= outer ? 1 : (d - inner) / (outer - inner);
            }
            src[i] = mix(src[i], blur[i], amount);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(src, 0, width, 0, 0, width, height);
        return out;
    }

    /** The mean of steps + 1 samples along (dx, dy), centred on (x, y) for steps past one. */
    private int sample(int[] src, int x, int y, float dx, float dy, int steps) {
        int a = 0, r = 0, g = 0, b = 0;
        for (int k = 0; k <= steps; k++) {
            float t = (float) k / steps - 0.5f;
            int sx = Math.min(width - 1, Math.max(0, Math.round(x + dx * t)));
            int sy = Math.min(height - 1, Math.max(0, Math.round(y + dy * t)));
            int c = src[sy * width + sx];
            a += c >>> 24; r += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255;
        }
        int n = steps + 1;
        return (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
    }

    private static int mix(int c1, int c2, float t) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int v1 = (c1 >>> shift) & 255, v2 = (c2 >>> shift) & 255;
            out |= Math.round(v1 + (v2 - v1) * t) << shift;
        }
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown == null) {
            shown = getBitmap();
        }
        canvas.drawBitmap(shown, matrixSetup, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        matrixSetup.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        centerX = point[0];
        centerY = point[1];
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            changed();
        }
        return true;
    }
}
