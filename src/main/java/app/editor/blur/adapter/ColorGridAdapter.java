/*
 * Position 0 maps to firstColor and position p maps to PALETTE[p-1], so the grid has one more item
 * than the palette has entries. Each swatch is a plain View 40 dp square, reused when the grid
 * passes in a recycled one.
 */
package app.editor.blur.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/** A grid of colour swatches: the given colour first, then the palette. Its items are the colours. */
public class ColorGridAdapter extends BaseAdapter {

    public static final int[] PALETTE = {Color.BLACK, Color.WHITE, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835,
            0xFF43A047, 0xFF1E88E5, 0xFF8E24AA, 0xFFFF4081, 0xFF795548};
    public final Activity activity;
    public final int firstColor;

    public ColorGridAdapter(Activity activity, int firstColor) {
        this.activity = activity;
        this.firstColor = firstColor;
    }

    @Override
    public int getCount() {
        return PALETTE.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns a boxed Integer, which getView unboxes for the background colour.
        return position == 0 ? firstColor : PALETTE[position - 1];
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView != null ? convertView : new View(activity);
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        // Layout params are set on every call, including on reused views, so each swatch always
        // gets the current density's size.
        swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
        swatch.setBackgroundColor((Integer) getItem(position));
        return swatch;
    }
}
