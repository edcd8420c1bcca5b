/*
 * Sets the offsets of each item. Items in a horizontal LinearLayoutManager get a left gap before
 * every item but the first, and any other layout gets an even column split with a gap above every
 * row but the first.
 */
package app.editor.blur.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Even gaps between the items of a list of spanCount columns (1 for a plain list). */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            // Only the left edge is set, so a horizontal list has gaps between items but none at
            // either end.
            outRect.left = position == 0 ? 0 : spacing;
            return;
        }
        int column = position % spanCount;
        // The spacing is split so that every column has the same total inset. With spacing 12 and
        // 3 columns, column 0 gets left 0 and right 8, column 1 gets 4 and 4, and column 2 gets 8
        // and 0.
        outRect.left = spacing * column / spanCount;
        outRect.right = spacing - spacing * (column + 1) / spanCount;
        // Only items past the first row get a top gap.
        outRect.top = position >= spanCount ? spacing : 0;
    }
}
