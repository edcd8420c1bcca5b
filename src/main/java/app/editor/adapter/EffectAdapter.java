/*
 * Each item is built in code as a vertical LinearLayout holding a square ImageView and a small
 * white label, and onBindViewHolder finds them by child index. The selection lives in
 * selectedPosition, and every change rebinds the whole list so the pink highlight moves. The
 * listener receives the tapped entry, its filter and its index.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.listener.OnItemClickListener;
import app.editor.model.FilterEntry;

import java.util.List;

/** The beauty filters as a row of thumbnails with their names; a tap selects one and tells the listener. */
public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<FilterEntry> entries;
    public final Context context;
    public final OnItemClickListener listener;
    /**
     * Starts at 0, so the first entry is highlighted until another is chosen.
     */
    public int selectedPosition;

    public EffectAdapter(List<FilterEntry> entries, Context context, OnItemClickListener listener) {
        this.entries = entries;
        this.context = context;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts 64 dp to pixels for the item width; the thumbnail takes three quarters of it.
        int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setLayoutParams(new RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        // Child order matters: onBindViewHolder reads the image at index 0 and the name at index
        // 1.
        item.addView(new ImageView(context), new LinearLayout.LayoutParams(size * 3 / 4, size * 3 / 4));
        TextView name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setTextSize(10);
        item.addView(name);
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout item = (LinearLayout) holder.itemView;
        FilterEntry entry = entries.get(position);
        ((ImageView) item.getChildAt(0)).setImageBitmap(entry.image);
        ((TextView) item.getChildAt(1)).setText(entry.filter.name);
        item.setBackgroundColor(position == selectedPosition ? Color.parseColor("#FF4081") : Color.TRANSPARENT);
        item.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind time.
            int index = holder.getAdapterPosition();
            // selectedPosition already holds the new index when the listener runs.
            setSelectedPosition(index);
            listener.onItemClick(entries.get(index), entries.get(index).filter, index);
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
