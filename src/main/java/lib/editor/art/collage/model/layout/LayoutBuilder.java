package lib.editor.art.collage.model.layout;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage layouts for a number of photos: each page splits the w x h area into one cell per
 * photo (the corner points of each cell); the free (scrapbook) mode has only the first page.
 * presets[count - 1] lists the layouts offered for count photos, as codes count * 100 + page.
 */
public class LayoutBuilder {
    public static final int MAX_PHOTOS = 9;
    public static final int[][] presets = new int[MAX_PHOTOS][];

    static {
        for (int count = 1; count <= MAX_PHOTOS; count++) {
            int pages = unitPages(count).size();
            presets[count - 1] = new int[pages];
            for (int page = 0; page < pages; page++) {
                presets[count - 1][page] = count * 100 + page;
            }
        }
    }

    public List<Page> pages = new ArrayList<>();

    public static class Page {
        public List<PointF[]> points = new ArrayList<>();
        public List<SlotLink> links = new ArrayList<>();
        public String label;
        public int highlight;

        public boolean isFlipped() {
            return false;
        }

        public int getHighlight() {
            return highlight;
        }

        /**
         * The cells that share an edge with the given cell.
         */
        public int[] getSlots(int cell) {
            RectF a = bounds(points.get(cell));
            List<Integer> found = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                RectF b = bounds(points.get(i));
                boolean touchX = Math.abs(a.right - b.left) < 1 || Math.abs(b.right - a.left) < 1;
                boolean touchY = Math.abs(a.bottom - b.top) < 1 || Math.abs(b.bottom - a.top) < 1;
                boolean overlapX = Math.min(a.right, b.right) > Math.max(a.left, b.left);
                boolean overlapY = Math.min(a.bottom, b.bottom) > Math.max(a.top, b.top);
                if (i != cell && ((touchX && overlapY) || (touchY && overlapX))) {
                    found.add(i);
                }
            }
            int[] slots = new int[found.size()];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = found.get(i);
            }
            return slots;
        }
    }

    public static RectF bounds(PointF[] pts) {
        RectF r = new RectF(pts[0].x, pts[0].y, pts[0].x, pts[0].y);
        for (PointF p : pts) {
            r.union(p.x, p.y);
        }
        return r;
    }

    public static LayoutBuilder build(Context context, int count, int w, int h, boolean freeMode) {
        LayoutBuilder builder = new LayoutBuilder();
        List<float[][]> units = unitPages(count);
        if (freeMode) {
            // the free (scrapbook) collage has no layouts to choose: one page, photos side by side
            units = units.subList(0, 1);
        }
        for (int p = 0; p < units.size(); p++) {
            Page page = new Page();
            page.label = count + "-" + p;
            for (float[] r : units.get(p)) {
                page.points.add(new PointF[]{new PointF(r[0] * w, r[1] * h), new PointF(r[2] * w, r[1] * h),
                        new PointF(r[2] * w, r[3] * h), new PointF(r[0] * w, r[3] * h)});
            }
            builder.pages.add(page);
        }
        return builder;
    }

    /**
     * The cell rectangles (left, top, right, bottom in 0..1) of each layout for count photos:
     * columns, rows, then (3 or more) a large cell left or on top with the rest beside it,
     * then (4 or more) a grid.
     */
    public static List<float[][]> unitPages(int count) {
        List<float[][]> pages = new ArrayList<>();
        if (count == 1) {
            pages.add(new float[][]{{0, 0, 1, 1}});
            return pages;
        }
        float[][] columns = new float[count][];
        float[][] rows = new float[count][];
        for (int i = 0; i < count; i++) {
            columns[i] = new float[]{(float) i / count, 0, (float) (i + 1) / count, 1};
            rows[i] = new float[]{0, (float) i / count, 1, (float) (i + 1) / count};
        }
        pages.add(columns);
        pages.add(rows);
        if (count >= 3) {
            float[][] left = new float[count][];
            float[][] top = new float[count][];
            left[0] = new float[]{0, 0, 0.5F, 1};
            top[0] = new float[]{0, 0, 1, 0.5F};
            for (int i = 1; i < count; i++) {
                left[i] = new float[]{0.5F, (float) (i - 1) / (count - 1), 1, (float) i / (count - 1)};
                top[i] = new float[]{(float) (i - 1) / (count - 1), 0.5F, (float) i / (count - 1), 1};
            }
            pages.add(left);
            pages.add(top);
        }
        if (count >= 4) {
            int cols = (int) Math.ceil(Math.sqrt(count));
            int gridRows = (count + cols - 1) / cols;
            float[][] grid = new float[count][];
            for (int i = 0; i < count; i++) {
                int row = i / cols;
                int inRow = row == gridRows - 1 ? count - row * cols : cols;
                int col = i % cols;
                grid[i] = new float[]{(float) col / inRow, (float) row / gridRows, (float) (col + 1) / inRow, (float) (row + 1) / gridRows};
            }
            pages.add(grid);
        }
        return pages;
    }
}
