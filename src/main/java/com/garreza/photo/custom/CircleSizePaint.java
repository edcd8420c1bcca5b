/*
 * Previews a brush as a white circle centred in the view, drawn only while show is true. Each
 * setter stores its value and invalidates, so onDraw recomputes the circle from the current size
 * and hardness.
 */
package com.garreza.photo.custom;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of the eraser brush while its sliders move: a circle of the brush size (0-100 % of
 * half the view) whose edge softens as the hardness goes down.
 */
public class CircleSizePaint extends View {
    public boolean show;
    public int size = 50;
    public int hardness = 50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleSizePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!show) {
            return;
        }
        // The radius is size percent of half the smaller side, never below 1 pixel; e.g. a 200×100
        // view at size 50 gives 50 × 0.5 = 25.
        float radius = Math.max(1, Math.min(getWidth(), getHeight()) / 2.0F * size / 100.0F);
        // The blur width is the part of the radius that hardness does not cover; at radius 25 and
        // hardness 50 it is 12.5.
        float soft = radius * (100 - hardness) / 100.0F;
        // At hardness 100 the blur width is 0, so the mask filter is removed and the edge is hard.
        paint.setMaskFilter(soft > 0 ? new BlurMaskFilter(soft, BlurMaskFilter.Blur.NORMAL) : null);
        canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, radius, paint);
    }
}
