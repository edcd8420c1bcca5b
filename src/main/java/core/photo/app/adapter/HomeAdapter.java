package core.photo.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.editor.blur.adapter.MaterialRows;
import beautyroom.light.spiral.photo.editor2.R;
import core.photo.app.model.MaterialWrapper;
import core.photo.app.store.item.StickerItem;

/**
 * The home list: a row per material and, at the banner positions (MaterialWrapper items), the house-ad row, whose
 * view goes to the ClickListener to be filled. A tapped material goes to the ItemListener with a copy of the list of
 * the materials without banners (preview; the open preview keeps its pages when a download drops a row here) and
 * its position there.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface ItemListener {
        void onItemClick(StickerItem item, List<StickerItem> site, int position);
    }

    public interface ClickListener {
        void onClick(View view);
    }

    private static final int TYPE_MATERIAL = 0;
    private static final int TYPE_BANNER = 1;

    private final LinearLayoutManager layoutManager;
    private final Context context;
    private final ArrayList<StickerItem> preview;
    private final List<StickerItem> items;
    private final Activity activity;
    private final ItemListener itemListener;
    private ClickListener clickListener;
    private int bannerCount;

    public HomeAdapter(LinearLayoutManager layoutManager, Context context, ArrayList<StickerItem> preview,
                       List<StickerItem> items, Activity activity, ItemListener itemListener) {
        this.layoutManager = layoutManager;
        this.context = context;
        this.preview = preview;
        this.items = items;
        this.activity = activity;
        this.itemListener = itemListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** How many banner rows the catalogue gives; with none, no row is drawn as a banner. */
    public void setItemCount(int count) {
        this.bannerCount = count;
    }

    /** Drops the materials of this package from the list (downloaded, or removed from the device). */
    public void removeMaterial(String packageName) {
        int first = layoutManager.findFirstVisibleItemPosition();
        boolean changed = false;
        for (Iterator<StickerItem> it = items.iterator(); it.hasNext(); ) {
            StickerItem item = it.next();
            if (!(item instanceof MaterialWrapper) && packageName != null && packageName.equals(item.getPackageName())) {
                it.remove();
                preview.remove(item);
                changed = true;
            }
        }
        if (changed) {
            notifyDataSetChanged();
            if (first > 0) layoutManager.scrollToPosition(Math.min(first, Math.max(0, items.size() - 1)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return bannerCount > 0 && items.get(position) instanceof MaterialWrapper ? TYPE_BANNER : TYPE_MATERIAL;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(viewType == TYPE_BANNER ? R.layout.item_house_ad : R.layout.item_material,
                parent, false);
        if (viewType == TYPE_BANNER && clickListener != null) {
            clickListener.onClick(view);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_BANNER) {
            return;
        }
        StickerItem item = items.get(position);
        MaterialRows.bind(context, holder.itemView, item);
        holder.itemView.setOnClickListener(v -> itemListener.onItemClick(item, new ArrayList<>(preview), preview.indexOf(item)));
    }
}
