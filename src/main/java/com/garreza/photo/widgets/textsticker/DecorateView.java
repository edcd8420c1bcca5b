/*
 * Draws a DecorateItem's text through the item's own matrix and lets one finger drag it. A down
 * event claims the gesture only when it lands on the text box that hits computes. Each move shifts
 * the matrix by the finger's step and marks the item moved. Up hands the item to the listener. The
 * matrix lives on data, so setMatrix, drawing, hit testing and dragging all read and change that
 * same matrix.
 */
package com.garreza.photo.widgets.textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import app.editor.core.view.text.TextDrawer;
import editor.decor.lib.graphics.draw.item.DecorateItem;
import editor.sticker.core.view.decor.model.ItemMatrix;

/**
 * A text sticker over the collage: drawn through its item's matrix; a finger drags it, and on
 * touch up the listener hears of it.
 */
public class DecorateView extends View {
    public interface TouchUpListener {
        void onTouchUp(DecorateItem item);
    }

    public DecorateItem data;
    public TouchUpListener touchUpListener;
    /**
     * The pointer position of the previous event, set on down and after each move, so that each
     * move shifts the text by only its own step.
     */
    private float lastX;
    private float lastY;

    /**
     * A decoration without text of its own (a sticker).
     */
    public DecorateView(Context context) {
        this(context, new DecorateItem(""));
    }

    public DecorateView(Context context, DecorateItem data) {
        super(context);
        this.data = data;
    }

    public void setOnDecorateViewTouchUp(TouchUpListener listener) {
        touchUpListener = listener;
    }

    public DecorateItem getData() {
        return data;
    }

    public void setMatrix(ItemMatrix matrix) {
        // The given matrix's values are copied into the item's matrix, so later changes to the
        // argument do not move the text.
        data.matrix.set(matrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the concatenated matrix from reaching whatever the canvas draws
        // after this view.
        canvas.save();
        canvas.concat(data.matrix);
        TextDrawer.draw(canvas, data, 0);
        canvas.restore();
    }

    /**
     * Whether the point lies on the text.
     */
    public boolean hits(float x, float y) {
        android.graphics.Matrix inverse = new android.graphics.Matrix();
        float[] p = {x, y};
        // A matrix that cannot be inverted, such as one scaled to zero, gives no hit.
        if (!data.matrix.invert(inverse)) {
            return false;
        }
        inverse.mapPoints(p);
        // The point is tested in text space, against a box from the origin that is measureText
        // wide and 1.3 text sizes high, so a text size of 40 gives a box 52 high; with empty text
        // the box has zero width.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= data.paint.measureText(data.text) && p[1] <= data.paint.getTextSize() * 1.3F;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on down means this view gets no later events of that gesture, so
                // touches off the text reach the views below.
                if (!hits(event.getX(), event.getY())) {
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // postTranslate shifts after any scale or rotation already in the matrix, so the
                // text follows the finger on screen; a finger going from (100, 200) to (110, 195)
                // moves it by (10, -5).
                data.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                data.moved = true;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (touchUpListener != null) {
                    touchUpListener.onTouchUp(data);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
