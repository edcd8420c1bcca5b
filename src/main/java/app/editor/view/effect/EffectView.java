package app.editor.view.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/**
 * Shows a bitmap with one effect computed on its pixels at a strength t (the translate value):
 * mode -1 is the bitmap as it is; 0-3 shift colour channels by t pixels (RGB, RB, GB, RG); 4
 * negative; 5 swirl; 6 pixel blocks of t; 9 emboss; 10 sepia; 11 bulge; 13 glitch slices; 14
 * neon edges; 16 scanlines; 17 red paper; 18 colour tint; 19 VHS. Other modes leave the bitmap
 * as it is.
 */
public class EffectView extends View {

    public Bitmap bitmap;
    public Bitmap rendered;
    public int mode = 0;
    public int translate;
    public Matrix setUpMatrix = new Matrix();
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public EffectView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    public void setMode(int mode) {
        this.mode = mode;
        changed();
    }

    public void setTranslateValues(int value) {
        this.translate = value;
        changed();
    }

    public void setSetUpMatrix(Matrix matrix) {
        this.setUpMatrix = matrix;
        invalidate();
    }

    private void changed() {
        rendered = null;
        invalidate();
    }

    /** The view's bitmap (a small one for a preview) with the effect. */
    public Bitmap getPreview() {
        return getResultBitmap();
    }

    /** A new bitmap at the view's bitmap's size with the effect at the current strength. */
    public Bitmap getResultBitmap() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        int t = translate;
        float amount = Math.min(1f, t / 30f);
        float cx = w / 2f, cy = h / 2f, radius = Math.min(w, h) / 2f;
        Random random = new Random(7);
        int slice = Math.max(1, h / 20), sliceShift = 0;
        for (int y = 0; y < h; y++) {
            if (y % slice == 0) {
                sliceShift = t == 0 ? 0 : random.nextInt(2 * t + 1) - t;
            }
            for (int x = 0; x < w; x++) {
                int c = src[y * w + x];
                int r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
                float dx = x - cx, dy = y - cy, d = (float) Math.hypot(dx, dy);
                switch (mode) {
                    case 0: // RGB: red left, green up, blue right
                        c = rgb(c, red(src, w, h, x + t, y), green(src, w, h, x, y + t), blue(src, w, h, x - t, y));
                        break;
                    case 1: // RB
                        c = rgb(c, red(src, w, h, x + t, y), g, blue(src, w, h, x - t, y));
                        break;
                    case 2: // GB
                        c = rgb(c, r, green(src, w, h, x + t, y), blue(src, w, h, x - t, y));
                        break;
                    case 3: // RG
                        c = rgb(c, red(src, w, h, x + t, y), green(src, w, h, x - t, y), b);
                        break;
                    case 4: // negative
                        c = rgb(c, 255 - r, 255 - g, 255 - b);
                        break;
                    case 5: { // swirl: turned by up to t / 20 radians at the centre
                        double turn = d < radius ? t / 20.0 * (1 - d / radius) * (1 - d / radius) : 0;
                        double angle = Math.atan2(dy, dx) + turn;
                        c = at(src, w, h, cx + d * Math.cos(angle), cy + d * Math.sin(angle));
                        break;
                    }
                    case 6: { // pixel blocks of t
                        int size = Math.max(2, t);
                        c = at(src, w, h, x / size * size + size / 2, y / size * size + size / 2);
                        break;
                    }
                    case 9: { // emboss
                        int step = Math.max(1, t / 10);
                        int v = 128 + 2 * (lum(at(src, w, h, x + step, y + step)) - lum(at(src, w, h, x - step, y - step)));
                        c = rgb(c, v, v, v);
                        break;
                    }
                    case 10: // sepia
                        c = mix(c, rgb(c, (int) (.393f * r + .769f * g + .189f * b), (int) (.349f * r + .686f * g + .168f * b),
                                (int) (.272f * r + .534f * g + .131f * b)), amount);
                        break;
                    case 11: { // bulge: the middle magnified
                        float scale = d < radius ? (float) Math.pow(d / radius, t / 50f) : 1;
                        c = at(src, w, h, cx + dx * scale, cy + dy * scale);
                        break;
                    }
                    case 13: { // glitch: slices moved sideways, red split
                        int sx = x + sliceShift;
                        c = rgb(at(src, w, h, sx, y), red(src, w, h, sx + t / 2, y), green(src, w, h, sx, y), blue(src, w, h, sx, y));
                        break;
                    }
                    case 14: { // neon: colour edges, bright on black
                        int right = at(src, w, h, x + 1, y), down = at(src, w, h, x, y + 1);
                        float gain = Math.max(1, t) / 5f;
                        c = rgb(c, (int) (gain * edge(c, right, down, 16)), (int) (gain * edge(c, right, down, 8)),
                                (int) (gain * edge(c, right, down, 0)));
                        break;
                    }
                    case 16: // scanlines: every other band of t / 5 lines darkened
                        if (y / Math.max(1, t / 5) % 2 == 1) {
                            c = rgb(c, r / 2, g / 2, b / 2);
                        }
                        break;
                    case 17: { // red paper: dark red to paper white by brightness
                        int v = lum(c);
                        c = mix(c, rgb(c, 96 + v * 159 / 255, v * 224 / 255, v * 208 / 255), amount);
                        break;
                    }
                    case 18: // colour tint, magenta
                        c = mix(c, rgb(c, r, g * 64 / 255, b * 160 / 255), amount);
                        break;
                    case 19: { // VHS: chroma split, noise and scanlines
                        int noise = t == 0 ? 0 : random.nextInt(2 * t + 1) - t;
                        int line = y % 2 == 0 ? 100 : 85;
                        c = rgb(c, (red(src, w, h, x + t / 3, y) + noise) * line / 100, (g + noise) * line / 100,
                                (blue(src, w, h, x - t / 3, y) + noise) * line / 100);
                        break;
                    }
                    default:
                        break;
                }
                out[y * w + x] = c;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int at(int[] src, int w, int h, double x, double y) {
        int sx = (int) Math.min(w - 1, Math.max(0, Math.round(x)));
        int sy = (int) Math.min(h - 1, Math.max(0, Math.round(y)));
        return src[sy * w + sx];
    }

    private static int red(int[] src, int w, int h, int x, int y) {
        return (at(src, w, h, x, y) >> 16) & 255;
    }

    private static int green(int[] src, int w, int h, int x, int y) {
        return (at(src, w, h, x, y) >> 8) & 255;
    }

    private static int blue(int[] src, int w, int h, int x, int y) {
        return at(src, w, h, x, y) & 255;
    }

    private static int lum(int c) {
        return (((c >> 16) & 255) * 299 + ((c >> 8) & 255) * 587 + (c & 255) * 114) / 1000;
    }

    private static int edge(int c, int right, int down, int shift) {
        int v = (c >> shift) & 255;
        return Math.abs(((right >> shift) & 255) - v) + Math.abs(((down >> shift) & 255) - v);
    }

    /** c's alpha with the given channels, clamped to 0..255. */
    private static int rgb(int c, int r, int g, int b) {
        return (c & 0xFF000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(int v) {
        return Math.min(255, Math.max(0, v));
    }

    private static int mix(int c1, int c2, float t) {
        int out = c1 & 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int v1 = (c1 >> shift) & 255, v2 = (c2 >> shift) & 255;
            out |= Math.round(v1 + (v2 - v1) * t) << shift;
        }
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        if (rendered == null) {
            rendered = getResultBitmap();
        }
        canvas.drawBitmap(rendered, setUpMatrix, paint);
    }

    /** Frees the rendered bitmap; the view shows nothing after this. */
    public void release() {
        if (rendered != null) {
            rendered.recycle();
        }
        rendered = null;
        bitmap = null;
    }
}
