package app.editor.blur.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import beautyroom.light.spiral.photo.editor2.R;
import core.photo.app.store.item.StickerItem;

/** What the material lists share: the topic and text match, and the binding of a material row. */
public class MaterialRows {
    /** The items of one of the topics (all when none) whose name holds text, ignoring case. */
    public static List<StickerItem> match(List<StickerItem> items, Collection<String> topics, CharSequence text) {
        String query = text == null ? "" : text.toString().trim().toLowerCase(Locale.ROOT);
        List<StickerItem> result = new ArrayList<>();
        for (StickerItem item : items) {
            if ((topics.isEmpty() || topics.contains(item.getTopic()))
                    && item.getName() != null && item.getName().toLowerCase(Locale.ROOT).contains(query)) {
                result.add(item);
            }
        }
        return result;
    }

    /** Fills a row: preview, name and what a tap does (premium, download or use). */
    public static void bind(Context context, View row, StickerItem item) {
        ((TextView) row.findViewById(R.id.txt_material_name)).setText(item.getName());
        int state = item.getType() == 2 || item.getType() != 1 ? R.string.use
                : item.isPremium() ? R.string.premium : R.string.download;
        ((TextView) row.findViewById(R.id.txt_material_state)).setText(state);
        if (item.getPreviewUrl() != null) {
            Picasso.with(context).load(item.getPreviewUrl()).into((ImageView) row.findViewById(R.id.img_material));
        }
    }
}
