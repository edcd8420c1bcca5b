package app.editor.blur.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import beautyroom.light.spiral.photo.editor2.R;
import core.photo.app.store.item.StickerItem;

/**
 * One preview page per material, tagged "preview" + its index. Its button reads "use" for a material on disk,
 * the upgrade label for a locked premium one (a tap asks to unlock), "download" for an unlocked premium one and
 * "watch a video to download" for a free one.
 */
public class PreviewAdapter extends PagerAdapter {
    public interface AdapterClickListener {
        void onUnlockClick(View view);

        void onItemClick(View view, StickerItem item, int position);
    }

    private final Context context;
    private final List<StickerItem> items;
    private final String upgradeLabel;
    private boolean unlockAll;
    private AdapterClickListener listener;

    public PreviewAdapter(Context context, List<StickerItem> items, String upgradeLabel, boolean unlockAll) {
        this.context = context;
        this.items = items;
        this.upgradeLabel = upgradeLabel;
        this.unlockAll = unlockAll;
    }

    public void setUnlockAll(boolean unlockAll) {
        this.unlockAll = unlockAll;
    }

    public void setOnItemClickListener(AdapterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StickerItem item = items.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_preview_page, container, false);
        page.setTag("preview" + position);
        ((TextView) page.findViewById(R.id.txt_preview_name)).setText(item.getName());
        if (item.getPreviewUrl() != null) {
            Picasso.with(context).load(item.getPreviewUrl()).into((ImageView) page.findViewById(R.id.imv_preview_img));
        }
        TextView button = page.findViewById(R.id.txt_preview_download);
        boolean locked = item.getType() == 1 && item.isPremium() && !unlockAll;
        if (locked) {
            button.setText(upgradeLabel);
            button.setOnClickListener(v -> listener.onUnlockClick(v));
        } else {
            button.setText(item.getType() != 1 ? R.string.use
                    : item.isPremium() ? R.string.download : R.string.download_watch_video);
            button.setOnClickListener(v -> listener.onItemClick(v, items.get(position), position));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt on a change, so the labels follow the unlock state. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
