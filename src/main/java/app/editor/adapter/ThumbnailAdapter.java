/*
 * Bitmaps appear only once ready is true, and until then every item binds an empty image.
 * Thumbnails after the first are decoded on demand at reduced size and cached in previews, a
 * caller-supplied map keyed by drawable id. A tap moves the single selected index, rebinds
 * everything, then tells the optional value listener and then the select listener.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

/**
 * A row of thumbnails, one per drawable (index 0, none, shows the photo), shown once loadDelay ms
 * have passed. The selected one has the selected colour behind it; a tap selects it and tells both
 * listeners.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Bitmap source;
    /**
     * Drawable ids; their count is the item count, and resources[0] is never decoded because
     * position 0 shows source.
     */
    public final int[] resources;
    public final OnSelectListener selectListener;
    public OnValueChangeListener valueListener;
    public final int normalColor, selectedColor;
    /**
     * The caller supplies this cache and it is filled here; the shown code never removes entries.
     */
    public final Map<Integer, Bitmap> previews;
    public final Context context;
    /** Items past this index are not free. */
    public int freeLimit;
    public int selectedPosition;
    /**
     * Set by the constructor's delayed post and never cleared afterwards.
     */
    public boolean ready;

    public ThumbnailAdapter(Bitmap source, int[] resources, OnSelectListener selectListener, int normalColorRes,
            int selectedColorRes, int loadDelay, Map<Integer, Bitmap> previews, Context context, int freeLimit) {
        this.source = source;
        this.resources = resources;
        this.selectListener = selectListener;
        this.normalColor = ContextCompat.getColor(context, normalColorRes);
        this.selectedColor = ContextCompat.getColor(context, selectedColorRes);
        this.previews = previews;
        this.context = context;
        this.freeLimit = freeLimit;
        // Posting to the main looper means notifyDataSetChanged runs on the main thread; a
        // loadDelay of 0 or less runs the task once the queue reaches it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ready = true;
            notifyDataSetChanged();
        }, loadDelay);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.valueListener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** A new photo for the "none" thumbnail. */
    public void setBitmap(Bitmap bitmap) {
        source = bitmap;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts 56 dp to pixels; padding of a fourteenth of that (4 dp) lets the background
        // colour show as a frame.
        int size = (int) (56 * parent.getResources().getDisplayMetrics().density);
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(size / 14, size / 14, size / 14, size / 14);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
        // Before ready, no image is set, so the delay also postpones decoding.
        view.setImageBitmap(ready ? thumbnail(position) : null);
        view.setOnClickListener(v -> {
            // The position is read at click time, so it matches the item's current place in the
            // list.
            int index = holder.getAdapterPosition();
            setSelectedPosition(index);
            if (valueListener != null) {
                valueListener.onValueChanged(index);
            }
            selectListener.onSelect(index);
        });
    }

    private Bitmap thumbnail(int position) {
        if (position == 0) {
            return source;
        }
        Bitmap preview = previews.get(resources[position]);
        if (preview == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of each side, so one sixteenth of the pixels.
            options.inSampleSize = 4;
            preview = BitmapFactory.decodeResource(context.getResources(), resources[position], options);
            // A null decode result is stored too; get returns null for it, so the next bind tries
            // decoding again.
            previews.put(resources[position], preview);
        }
        return preview;
    }

    @Override
    public int getItemCount() {
        return resources.length;
    }

    public interface OnSelectListener {
        void onSelect(int index);
    }

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }
}
