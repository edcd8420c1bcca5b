/*
 * Shows one square thumbnail per layout code in presets, drawn from LayoutBuilder.unitPages: code
 * / 100 picks the page list and code % 100 the page, whose unit rectangles are scaled to the view
 * and inset by a gap. A click stores the position in index, rebinds every row so only that
 * thumbnail is framed, then tells the listener. After setPresets, refresh must be called for the
 * list to redraw.
 */
package photo.app.core.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lib.editor.art.collage.model.layout.LayoutBuilder;

/**
 * The collage's layout list: a thumbnail of each layout offered for the photo count (codes
 * count * 100 + page, see LayoutBuilder.presets), the chosen one framed in the accent colour.
 */
public class AdjustAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    public int[] presets;
    public ItemSelectListener listener;
    public int bgColor;
    public int accentColor;
    public boolean wrap;
    public boolean showSelection;
    /**
     * Starts at 0, so the first thumbnail is framed until a click when showSelection is set;
     * setPresets leaves it as it is, and an index past the new length frames nothing.
     */
    public int index;

    public AdjustAdapter(int[] presets, ItemSelectListener listener, int bgColor, int accentColor, boolean wrap,
                         boolean showSelection) {
        this.presets = presets;
        this.listener = listener;
        this.bgColor = bgColor;
        this.accentColor = accentColor;
        this.wrap = wrap;
        this.showSelection = showSelection;
    }

    public void setPresets(int[] presets) {
        this.presets = presets;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Thumbnail view = new Thumbnail(parent.getContext());
        // A 56 dp square: at density 2 that is 112 px, which makes the gap in onDraw 7 px.
        int size = (int) (56 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Thumbnail view = (Thumbnail) holder.itemView;
        view.code = presets[position];
        view.selected = showSelection && position == index;
        view.invalidate();
        view.setOnClickListener(v -> {
            index = holder.getAdapterPosition();
            notifyDataSetChanged();
            // The listener must be non-null; it is called after index and the rebind, so a throw
            // here still leaves the new selection shown.
            listener.onItemSelected(index);
        });
    }

    @Override
    public int getItemCount() {
        return presets.length;
    }

    class Thumbnail extends View {
        int code;
        boolean selected;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Thumbnail(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            List<float[][]> pages = LayoutBuilder.unitPages(code / 100);
            float w = getWidth();
            float h = getHeight();
            // Each unit rectangle shrinks by gap on every side: r = {0, 0, 0.5, 1} in a 112 px
            // view with gap 7 becomes 7,7 to 49,105, leaving 14 px between neighbouring cells.
            float gap = w / 16;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(bgColor);
            for (float[] r : pages.get(code % 100)) {
                canvas.drawRect(r[0] * w + gap, r[1] * h + gap, r[2] * w - gap, r[3] * h - gap, paint);
            }
            if (selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(gap);
                paint.setColor(accentColor);
                // A stroke is centred on its rectangle, so insetting by half its width puts the
                // frame's outer edge on the view's bounds.
                canvas.drawRect(gap / 2, gap / 2, w - gap / 2, h - gap / 2, paint);
            }
        }
    }
}
