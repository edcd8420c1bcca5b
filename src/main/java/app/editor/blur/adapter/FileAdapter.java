/*
 * Each item is a 56 dp square ImageView built in code. Its bitmap comes from
 * StickerListAdapter.thumbnail, and a tap passes the sticker and its current adapter position to
 * the EditorCallback. The list, activity and callback are public fields, and while the callback is
 * null taps do nothing.
 */
package app.editor.blur.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import core.photo.app.store.item.EditorCallback;
import core.photo.app.store.item.StickerItem;

/**
 * The stickers of one pack; a tap hands the sticker to the host.
 */
public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<StickerItem> items;
    public Activity activity;
    public EditorCallback callback;

    public FileAdapter(List<StickerItem> items, Activity activity, EditorCallback callback) {
        this.items = items;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        int size = (int) (56 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured at bind time, so a click reports the sticker this view was bound to.
        StickerItem item = items.get(position);
        ((ImageView) holder.itemView).setImageBitmap(StickerListAdapter.thumbnail((FragmentActivity) activity, item));
        holder.itemView.setOnClickListener(v -> {
            if (callback != null) {
                // The position is read at click time, so it can differ from the position the view
                // was bound at.
                callback.onStickerSelected(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
