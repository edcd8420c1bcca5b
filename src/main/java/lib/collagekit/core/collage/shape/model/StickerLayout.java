package lib.collagekit.core.collage.shape.model;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * The inner borders of one layout page, with a handle on each, so the user can drag a border
 * and resize the cells beside it. The points are the cells' own corner points.
 */
public class StickerLayout {
    public ArrayList<ArrayList<PointF>> cells;
    public int width;
    public int height;
    public String label;
    public float spacing;
    public boolean isEditable;
    public ArrayList<HandlePoint> handles = new ArrayList<>();
    public int selectedHandle = -1;

    public StickerLayout(Context context, ArrayList<ArrayList<PointF>> cells, int width, int height, String label) {
        this.cells = cells;
        this.width = width;
        this.height = height;
        this.label = label;
    }

    /**
     * One handle per inner vertical and horizontal border line.
     */
    public void build() {
        handles.clear();
        for (ArrayList<PointF> cell : cells) {
            for (PointF p : cell) {
                addTo(true, p);
                addTo(false, p);
            }
        }
        updateShapes();
        isEditable = !handles.isEmpty();
    }

    private void addTo(boolean vertical, PointF p) {
        float v = vertical ? p.x : p.y;
        float max = vertical ? width : height;
        if (v < 1 || v > max - 1) {
            return;
        }
        for (HandlePoint h : handles) {
            if (h.vertical == vertical && Math.abs(h.value - v) < 1) {
                h.members.add(p);
                return;
            }
        }
        HandlePoint h = new HandlePoint();
        h.vertical = vertical;
        h.value = v;
        h.slope = vertical ? Float.POSITIVE_INFINITY : 0.0F;
        h.members.add(p);
        handles.add(h);
    }

    /**
     * Moves the selected border by dx (vertical border) or dy (horizontal border), keeping each
     * cell beside it at least spacing (half the page's smallest cell) wide.
     */
    public void moveSelectedHandle(float dx, float dy) {
        if (selectedHandle < 0 || selectedHandle >= handles.size()) {
            return;
        }
        HandlePoint h = handles.get(selectedHandle);
        float lo = 0;
        float hi = h.vertical ? width : height;
        for (ArrayList<PointF> cell : cells) {
            boolean onBorder = false;
            for (PointF p : cell) {
                onBorder |= h.members.contains(p);
            }
            if (!onBorder) {
                continue;
            }
            for (PointF p : cell) {
                float v = h.vertical ? p.x : p.y;
                if (v < h.value - 1) {
                    lo = Math.max(lo, v);
                } else if (v > h.value + 1) {
                    hi = Math.min(hi, v);
                }
            }
        }
        float gap = spacing;
        float target = Math.max(lo + gap, Math.min(hi - gap, h.value + (h.vertical ? dx : dy)));
        h.value = target;
        for (PointF p : h.members) {
            if (h.vertical) {
                p.x = target;
            } else {
                p.y = target;
            }
        }
    }

    /**
     * Puts each handle at the middle of its border again.
     */
    public void updateShapes() {
        for (HandlePoint h : handles) {
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            for (PointF p : h.members) {
                float along = h.vertical ? p.y : p.x;
                min = Math.min(min, along);
                max = Math.max(max, along);
            }
            float mid = (min + max) / 2;
            if (h.vertical) {
                h.position.set(h.value, mid);
            } else {
                h.position.set(mid, h.value);
            }
        }
    }
}
