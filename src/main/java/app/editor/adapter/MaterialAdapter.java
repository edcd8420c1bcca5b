/*
 * Keeps two lists: materials, the caller's full downloaded set, and shown, the subset that passes
 * the current topic and text filters. Every path that changes shown rebuilds it from materials
 * through MaterialRows.match with the stored topics and query, so a topic change keeps the text
 * query and a text search keeps the topics. Each new shown list goes through show, which rebinds
 * the list and reports whether it is empty.
 */
package app.editor.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.editor.blur.adapter.MaterialRows;
import beautyroom.light.spiral.photo.editor2.R;
import core.photo.app.store.item.StickerItem;
import core.photo.app.utils.AdsInitializer;
import core.photo.app.utils.FileUtils;

/**
 * "My materials": the downloaded materials, filtered by topic and text. Removing one deletes its folder and
 * ".dat", makes it an online item again and sends the local "remove-material-broadcastintent".
 */
public class MaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Receivers listen for this action; EXTRA_PACKAGE carries the removed item's package name.
     */
    public static final String ACTION_REMOVE = "remove-material-broadcastintent";
    public static final String EXTRA_PACKAGE = "packageNameSticker";

    public interface MaterialAdapterListener {
        void onMaterialClick(StickerItem item, String topic, int position);

        void onEmptyStateChanged(boolean isEmpty);
    }

    private final FragmentActivity activity;
    private final List<StickerItem> materials;
    private final MaterialAdapterListener listener;
    private final ArrayList<String> topics = new ArrayList<>();
    /**
     * The last published text query, kept so that topic changes and removals apply it again.
     */
    private CharSequence query = "";
    private List<StickerItem> shown;

    public MaterialAdapter(FragmentActivity activity, List<StickerItem> materials, AdsInitializer adsInitializer,
                           MaterialAdapterListener listener) {
        this.activity = activity;
        this.materials = materials;
        this.listener = listener;
        // Starts as all materials, meaning no filter is applied.
        shown = new ArrayList<>(materials);
    }

    /** Lists the materials of these topics; an empty list clears the topic filter. */
    public void filterByTopics(ArrayList<String> selected) {
        topics.clear();
        topics.addAll(selected);
        show(MaterialRows.match(materials, topics, query));
    }

    @Override
    public Filter getFilter() {
        // By Filter's contract, performFiltering runs on a worker thread and publishResults runs
        // on the main thread; the query is saved only when results arrive.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                results.values = MaterialRows.match(materials, topics, text);
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // A null text counts as no query.
                query = text == null ? "" : text;
                show((List<StickerItem>) results.values);
            }
        };
    }

    private void show(List<StickerItem> items) {
        shown = items;
        notifyDataSetChanged();
        listener.onEmptyStateChanged(shown.isEmpty());
    }

    private void remove(StickerItem item) {
        // The files are deleted first, then the item is marked and dropped from the list before
        // the filters run again.
        FileUtils.deleteFolder(item.getSavePath());
        new File(item.getSavePath() + ".dat").delete();
        item.setType(1);
        // This also changes the caller's list, because materials is the same list object that was
        // passed in.
        materials.remove(item);
        // Rebuilding shown with the saved topics and query keeps the current filters in place.
        show(MaterialRows.match(materials, topics, query));
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent(ACTION_REMOVE).putExtra(EXTRA_PACKAGE, item.getPackageName()));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_downloaded_material, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerItem item = shown.get(position);
        MaterialRows.bind(activity, holder.itemView, item);
        // The item is captured at bind time; the position is read at click time.
        holder.itemView.setOnClickListener(v -> listener.onMaterialClick(item, item.getTopic(), holder.getAdapterPosition()));
        holder.itemView.findViewById(R.id.btn_remove_material).setOnClickListener(v -> remove(item));
    }
}
