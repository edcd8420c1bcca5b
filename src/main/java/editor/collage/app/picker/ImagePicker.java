/*
 * Drives a collage background panel with two RecyclerView adapters built on the shared
 * ListAdapter, whose Binder callback decides what each 48 dp TextView shows. The constructor lists
 * assets/patterns and builds the pattern adapter, whose first item switches the panel to the
 * colour list; init fills the colour list from the pen palette. Picks of a colour, a pattern tile
 * or a gallery photo go to the Callback. The static current field remembers the last picker
 * created or opened, so isShowing can let back close its colour list.
 */
package editor.collage.app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import beautyroom.light.spiral.photo.editor2.R;
import lib.media.core.io.bitmap.decode.util.BitmapLoader;

/**
 * The collage background panel: the pattern list (first a "Colour" item that opens the colour
 * list, then the tiles in assets/patterns), the colour list, and a photo picked from the
 * gallery. Picks go to the callback.
 */
public class ImagePicker {
    public interface Callback {
        void onColorSelected(int color);

        void onPatternSelected(Bitmap pattern);

        void onImagePicked(Bitmap picked);
    }

    /**
     * Set by the constructor and by open; isShowing compares its activity with the caller's, so a
     * picker of another activity is ignored.
     */
    public static ImagePicker current;
    public Activity activity;
    public Callback callback;
    public LinearLayout patternContainer;
    public LinearLayout colorContainer;
    public RecyclerView colorList;
    public int bgColor;
    public int accentColor;
    public List<String> patterns = new ArrayList<>();
    public RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    public Bitmap bitmap;

    public ImagePicker(Activity activity, Callback callback, LinearLayout patternContainer, LinearLayout colorContainer,
                       RecyclerView colorList, int bgColor, int accentColor) {
        this.activity = activity;
        this.callback = callback;
        this.patternContainer = patternContainer;
        this.colorContainer = colorContainer;
        this.colorList = colorList;
        this.bgColor = bgColor;
        this.accentColor = accentColor;
        current = this;
        try {
            // Each name gets the folder prefix so it can be opened as a full asset path; if
            // listing fails, patterns stays empty.
            String[] names = activity.getAssets().list("patterns");
            for (String name : names) {
                patterns.add("patterns/" + name);
            }
        } catch (IOException ignored) {
            // no pattern assets: the list holds the colour item only
        }
        // Position 0 is the colour item, so pattern i sits at position i + 1; with three tiles the
        // list has four items and position 2 shows patterns.get(1).
        adapter = new ListAdapter(patterns.size() + 1, (holder, position) -> {
            TextView label = (TextView) holder.itemView;
            if (position == 0) {
                label.setText(R.string.collage_background_color);
                label.setBackgroundColor(bgColor);
                label.setOnClickListener(v -> showColors(true));
            } else {
                // The tile is decoded again on every bind, passing 256 to BitmapLoader. The same
                // bitmap is both the item's background and what a tap hands to the callback.
                Bitmap tile = BitmapLoader.decodeAsset(activity, patterns.get(position - 1), 256);
                label.setText("");
                label.setBackground(new android.graphics.drawable.BitmapDrawable(activity.getResources(), tile));
                label.setOnClickListener(v -> callback.onPatternSelected(tile));
            }
        });
    }

    /**
     * Fills the colour list from the app's colour palette.
     */
    public void init(Context context, int bgColor, int accentColor) {
        String[] colors = context.getResources().getStringArray(R.array.list_colors_pen);
        colorList.setAdapter(new ListAdapter(colors.length, (holder, position) -> {
            int color = Color.parseColor(colors[position]);
            holder.itemView.setBackgroundColor(color);
            holder.itemView.setOnClickListener(v -> callback.onColorSelected(color));
        }));
    }

    /**
     * The two containers swap; INVISIBLE rather than GONE keeps the hidden one's space in the
     * layout.
     */
    public void showColors(boolean show) {
        colorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        patternContainer.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * A gallery pick for the background starts.
     */
    public void open() {
        current = this;
    }

    /**
     * The picked photo becomes the background bitmap.
     */
    public void handleResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // When decodeUri yields null, the earlier bitmap stays and the callback is not called.
        Bitmap picked = BitmapLoader.decodeUri(activity, data.getData(), 1024);
        if (picked != null) {
            bitmap = picked;
            callback.onImagePicked(picked);
        }
    }

    /**
     * Back while this activity's colour list is open closes it; true when it did.
     */
    public static boolean isShowing(Activity activity) {
        // Only the picker held in current is checked, and only while its colour list is visible;
        // closing it shows the pattern list again.
        if (current == null || current.activity != activity || current.colorContainer == null
                || current.colorContainer.getVisibility() != View.VISIBLE) {
            return false;
        }
        current.showColors(false);
        return true;
    }

    interface Binder {
        void bind(RecyclerView.ViewHolder holder, int position);
    }

    /**
     * The count is fixed at construction, so a change in the number of items needs a new adapter;
     * all binding is handed to the Binder.
     */
    static class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final int count;
        final Binder binder;

        ListAdapter(int count, Binder binder) {
            this.count = count;
            this.binder = binder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            view.setGravity(android.view.Gravity.CENTER);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            binder.bind(holder, position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
