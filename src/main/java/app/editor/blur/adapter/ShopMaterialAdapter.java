/*
 * Backs a paged shop list in which MaterialWrapper entries stand for native ads. Adapter position
 * 0 is always the house-ad row, position p above 0 shows current[p-1], and shownCount bounds how
 * much of current is visible. current is either items, the ad-mixed list, or the matches built
 * from materials by MaterialRows.match; topic and text filters combine through the shared topics
 * set and query. The host drives paging by calling showLoadMore and then loadMore with a new
 * total. insertAds places ads into items and raises shownCount so the page keeps its materials.
 */
package app.editor.blur.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import beautyroom.light.spiral.photo.editor2.R;
import core.photo.app.model.MaterialWrapper;
import core.photo.app.store.item.StickerItem;
import core.photo.app.utils.AppData;

/**
 * The shop list: the house-ad row first, then the materials a page at a time, with native-ad rows among them.
 * A topic or text filter lists the matching materials of the whole catalogue without ads.
 */
public class ShopMaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public interface MaterialClickListener {
        void onItemClick(StickerItem item, List<StickerItem> items, int position);
    }

    public interface MaterialScrollListener {
        void onDataShown();

        void onDataEmpty();
    }

    public interface MaterialViewListener {
        void onAdViewCreated(View view);
    }

    /**
     * These are the view types: the house ad only at position 0, a native ad for a MaterialWrapper
     * entry, and a material for everything else.
     */
    private static final int ROW_HOUSE_AD = 0;
    private static final int ROW_MATERIAL = 1;
    private static final int ROW_NATIVE_AD = 2;
    /**
     * Used when the shop config is missing or gives a page size that is not positive.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private final ProgressBar progressBar;
    private final FragmentActivity activity;
    /**
     * The unfiltered list that ads are inserted into; it is shown when no topic and no query are
     * set.
     */
    private final List<StickerItem> items;
    /**
     * The list every filter searches; insertAds does not add to it.
     */
    private final List<StickerItem> materials;
    private final MaterialClickListener clickListener;
    private MaterialScrollListener dataStateListener;
    private MaterialViewListener adViewListener;
    private final Set<String> topics = new HashSet<>();
    private CharSequence query = "";
    /**
     * The list the rows read from: either items or the last filter's matches.
     */
    private List<StickerItem> current;
    /**
     * The number of entries of current that are shown, ads included; getItemCount adds one for the
     * house-ad row.
     */
    private int shownCount;
    private int adCount;
    /**
     * True between showLoadMore and loadMore, which keeps canLoadMore from asking for another page
     * while one is pending.
     */
    private boolean loading;

    public ShopMaterialAdapter(ProgressBar progressBar, LinearLayoutManager layoutManager,
                            MaterialScrollListener dataStateListener, FragmentActivity activity,
                            List<StickerItem> items, List<StickerItem> materials, Context context,
                            MaterialClickListener clickListener) {
        this.progressBar = progressBar;
        this.dataStateListener = dataStateListener;
        this.activity = activity;
        this.items = items;
        this.materials = materials;
        this.clickListener = clickListener;
        current = items;
        // The first page counts entries here: 10 of 25 items, or all 4 of 4.
        shownCount = Math.min(getPageSize(), items.size());
    }

    public void setDataStateListener(MaterialScrollListener listener) {
        dataStateListener = listener;
    }

    public void setAdViewListener(MaterialViewListener listener) {
        adViewListener = listener;
    }

    public int getPageSize() {
        return AppData.shopConfig != null && AppData.shopConfig.getPageSize() > 0
                ? AppData.shopConfig.getPageSize() : DEFAULT_PAGE_SIZE;
    }

    public int getShownCount() {
        return shownCount;
    }

    public boolean canLoadMore() {
        return !loading && shownCount < current.size();
    }

    /** Shows the loading indicator until loadMore. */
    public void showLoadMore() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    public void loadMore(int count) {
        loading = false;
        progressBar.setVisibility(View.GONE);
        // count is the new total, not an increment, and is capped at the list size, so
        // loadMore(30) on 25 entries shows 25.
        shownCount = Math.min(count, current.size());
        notifyDataSetChanged();
    }

    public void setAdCount(int count) {
        adCount = count;
    }

    /**
     * Puts the first adCount loaded ads at their list positions; the page grows by those placed on it, so no
     * material leaves it.
     */
    public void insertAds(List<StickerItem> ads, List<Integer> positions) {
        // At most adCount ads are placed, and never more than were loaded; positions needs at
        // least that many entries.
        for (int i = 0; i < Math.min(adCount, ads.size()); i++) {
            // A position past the end appends: 40 on a 25-entry list inserts at index 25.
            int position = Math.min(positions.get(i), items.size());
            items.add(position, ads.get(i));
            // Only an insert before the visible end would push a material off the page, so
            // shownCount grows by one for it. While a filter is active, ads go into items only and
            // the filtered rows stay as they are.
            if (current == items && position < shownCount) {
                shownCount++;
            }
        }
        notifyAdsLoaded();
    }

    /** Redraws the row of the index-th material as the preview counts them (the house-ad and ad rows left out). */
    public void notifyMaterialChanged(int index) {
        // The seen++ runs only for non-ad entries because of the &&. For current = [m0, ad, m1,
        // m2], index 2 lands on current[3], which is redrawn at adapter position 4 because of the
        // house-ad row.
        for (int i = 0, seen = 0; i < current.size(); i++) {
            if (!(current.get(i) instanceof MaterialWrapper) && seen++ == index) {
                notifyItemChanged(i + 1);
                return;
            }
        }
    }

    public void notifyAdsLoaded() {
        progressBar.setVisibility(View.GONE);
        notifyDataSetChanged();
    }

    public void filterByTopics(ArrayList<String> selected) {
        topics.clear();
        topics.addAll(selected);
        // The new topics are combined with the last published text query.
        apply(MaterialRows.match(materials, topics, query));
    }

    public void resetFilter() {
        // An empty topic set; with an empty query as well, this goes back to showing items.
        filterByTopics(new ArrayList<>());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                // Matches against the topics as they are now; the text itself is stored only when
                // the results are published.
                results.values = MaterialRows.match(materials, topics, text);
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // The text is kept so that later topic changes still filter by it.
                query = text == null ? "" : text;
                apply((List<StickerItem>) results.values);
            }
        };
    }

    private void apply(List<StickerItem> matches) {
        // With no topic and a blank query, the full ad-mixed items list is shown and the matches
        // are dropped.
        current = topics.isEmpty() && query.toString().trim().isEmpty() ? items : matches;
        // a first page: pageSize materials and the ads among them
        shownCount = 0;
        // shownCount grows until pageSize non-ad entries have been passed or the end is reached.
        // With pageSize 10 and the tenth material at entry 12, it stops at 12.
        for (int materialCount = 0; shownCount < current.size() && materialCount < getPageSize(); shownCount++) {
            if (!(current.get(shownCount) instanceof MaterialWrapper)) materialCount++;
        }
        notifyDataSetChanged();
        // The listener hears empty or shown after every filter change, a reset included.
        if (dataStateListener != null) {
            if (current.isEmpty()) {
                dataStateListener.onDataEmpty();
            } else {
                dataStateListener.onDataShown();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return ROW_HOUSE_AD;
        // The index is shifted by one for the house-ad row.
        return current.get(position - 1) instanceof MaterialWrapper ? ROW_NATIVE_AD : ROW_MATERIAL;
    }

    @Override
    public int getItemCount() {
        // There is always at least one row, the house ad, even when nothing matches.
        return 1 + shownCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == ROW_HOUSE_AD ? R.layout.item_house_ad
                : viewType == ROW_NATIVE_AD ? R.layout.item_native_ad : R.layout.item_material;
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View row = holder.itemView;
        if (position == 0) {
            // The host fills the house-ad view through the listener; nothing is bound to it here.
            if (adViewListener != null) adViewListener.onAdViewCreated(row);
            return;
        }
        StickerItem item = current.get(position - 1);
        if (item instanceof MaterialWrapper) {
            // The wrapper's ad data is cast to UnifiedNativeAd, and only its headline is shown.
            UnifiedNativeAd ad = (UnifiedNativeAd) ((MaterialWrapper) item).getAdData();
            ((TextView) row.findViewById(R.id.txt_native_headline)).setText(ad.getHeadline());
            return;
        }
        MaterialRows.bind(activity, row, item);
        row.setOnClickListener(v -> {
            // The click receives only the visible materials, with ads removed, and the tapped
            // one's index in that list: tapping current[3] with one ad before it gives index 2.
            List<StickerItem> shown = new ArrayList<>();
            for (StickerItem it : current.subList(0, shownCount)) {
                if (!(it instanceof MaterialWrapper)) shown.add(it);
            }
            clickListener.onItemClick(item, shown, shown.indexOf(item));
        });
    }
}
