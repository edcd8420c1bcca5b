/*
 * Shows one square thumbnail per sticker pack. Each row is a plain ImageView built in code.
 * Binding decodes the pack image and dims every row except selectedPosition to half opacity. Taps
 * are reported to OnStickerSelectedListener by adapter position. setItems and setSelectedPosition
 * redraw the whole strip.
 */
package app.editor.blur.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.editor.blur.listener.OnStickerSelectedListener;
import core.photo.app.store.item.StickerItem;

/**
 * The strip of pack thumbnails above the sticker pages; the chosen pack is highlighted and a tap
 * tells the listener.
 */
public class StickerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<StickerItem> items;
    public FragmentActivity activity;
    public OnStickerSelectedListener listener;
    /**
     * Starts at 0, so the first pack is highlighted until another position is set.
     */
    public int selectedPosition;

    public StickerListAdapter(List<StickerItem> items, FragmentActivity activity, OnStickerSelectedListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    public void setItems(List<StickerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The thumbnail of a pack: its first sticker, from the assets or from a file.
     */
    public static Bitmap thumbnail(FragmentActivity activity, StickerItem item) {
        // A file path takes priority over the asset path.
        if (item.filePath != null) {
            return BitmapFactory.decodeFile(item.filePath);
        }
        try (InputStream in = activity.getAssets().open(item.assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing or unreadable asset gives null, which leaves the row without an image.
            return null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // 48 dp in pixels: 144 px square on a screen of density 3.
        int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        // The bitmap is decoded again on every bind, since none is kept between binds.
        view.setImageBitmap(thumbnail(activity, items.get(position)));
        view.setAlpha(position == selectedPosition ? 1.0F : 0.5F);
        // The holder's position is read at tap time, so it stays correct after rows move.
        view.setOnClickListener(v -> listener.onStickerChanged(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty strip.
        return items == null ? 0 : items.size();
    }
}
