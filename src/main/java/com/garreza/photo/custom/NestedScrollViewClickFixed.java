/*
 * A NestedScrollView whose touch handling can be switched off, with a listener that hears every
 * scroll-offset change. While scrolling is disabled, both touch hooks return false without calling
 * the base class, so no drag begins. Offsets set from code still reach the listener.
 */
package com.garreza.photo.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/** A NestedScrollView whose scrolling can be switched off, reporting every scroll change. */
public class NestedScrollViewClickFixed extends NestedScrollView {
    public interface ScrollChangeListener {
        void onScrollChanged(NestedScrollViewClickFixed v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private boolean scrollingEnabled = true;
    private ScrollChangeListener scrollChangeListener;

    public NestedScrollViewClickFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scroll changes are handled only by the base class.
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so when disabled the base class never sees the event and child
        // views keep receiving touches.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false when disabled leaves the touch unconsumed, so it can pass to the views
        // behind this one.
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
