package lib.collagekit.core.collage.shape.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A drag handle on an inner border of a page: moving it moves every cell corner on that border.
 */
public class HandlePoint {
    public boolean hidden;
    public PointF position = new PointF();
    /**
     * Slope of the border line: infinite for a vertical border, 0 for a horizontal one.
     */
    public float slope;
    public boolean vertical;
    public float value;
    public List<PointF> members = new ArrayList<>();

    public boolean contains(float x, float y, float radius) {
        float dx = x - position.x;
        float dy = y - position.y;
        return dx * dx + dy * dy <= radius * radius;
    }
}
