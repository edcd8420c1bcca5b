/*
 * Binds a RecyclerView of pen colours. Each ColorItem becomes a 40 dp square TextView filled with
 * its colour, with a check mark when it is selected, and one extra item at the end shows "+" and
 * calls the more listener. The selection lives in the shared items list: a swatch tap marks only
 * the tapped item as selected, redraws the whole list, then reports the tapped position.
 */
package editor.collage.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import editor.collage.app.model.ColorItem;

/**
 * The pen colour list: one swatch per colour, then a "more" item that opens the colour wheel.
 * A tap marks the swatch chosen and reports its position.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnColorClickListener {
        void onColorClick(int position);
    }

    public interface OnMoreClickListener {
        void onMoreClick();
    }

    public ArrayList<ColorItem> items;
    public Context context;
    public OnColorClickListener listener;
    public OnMoreClickListener moreListener;

    public ColorAdapter(ArrayList<ColorItem> items, Context context, OnColorClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView swatch = new TextView(context);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        swatch.setGravity(android.view.Gravity.CENTER);
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView swatch = (TextView) holder.itemView;
        // The position one past the list is the extra item that getItemCount adds; with an empty
        // list it is the only item, at position 0.
        if (position == items.size()) {
            swatch.setText("+");
            swatch.setBackgroundColor(Color.WHITE);
            swatch.setOnClickListener(v -> {
                if (moreListener != null) {
                    moreListener.onMoreClick();
                }
            });
            return;
        }
        ColorItem item = items.get(position);
        swatch.setText(item.selected ? "\u2713" : "");
        swatch.setBackgroundColor(Color.parseColor(item.getColor()));
        swatch.setOnClickListener(v -> {
            // The position is read when the tap happens, not captured at bind time, so it stays
            // right after items move.
            int at = holder.getAdapterPosition();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).selected = i == at;
            }
            notifyDataSetChanged();
            listener.onColorClick(at);
        });
    }

    @Override
    public int getItemCount() {
        // One more than the colours, for the trailing "+" item.
        return items.size() + 1;
    }
}
