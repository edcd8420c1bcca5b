package core.photo.app.helper;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Set;

import beautyroom.light.spiral.photo.editor2.R;
import core.photo.app.model.MaterialWrapper;
import core.photo.app.store.item.StickerItem;
import core.photo.app.utils.FileUtils;

/**
 * The material catalogue shipped in assets/catalog.json: stickers, frames and backgrounds, free and premium,
 * each with its topic, preview image and download path on the app's server.
 */
public class AssetCatalog {
    public static final String FILE = "catalog.json";

    private List<StickerItem> items = new ArrayList<>();
    /** The home screen's banner rows, where the house ad shows, by their position in its list. */
    private Map<Integer, MaterialWrapper> materials = new TreeMap<>();

    /**
     * Reads the catalogue, resolves its server paths against the server_url setting and marks the online
     * items whose pack is already on disk as downloaded (type 2).
     */
    public static AssetCatalog load(Context context) throws IOException {
        AssetCatalog catalog;
        try (Reader reader = new InputStreamReader(context.getAssets().open(FILE), StandardCharsets.UTF_8)) {
            catalog = new Gson().fromJson(reader, AssetCatalog.class);
        }
        String server = context.getString(R.string.server_url);
        File packs = FileUtils.getDirectory(context, "/s/", "");
        for (StickerItem item : catalog.items) {
            item.resolve(server, new File(packs, item.getPackageName()).getPath());
        }
        return catalog;
    }

    public List<StickerItem> getItems() {
        return items;
    }

    public Map<Integer, MaterialWrapper> getMaterials() {
        return materials;
    }

    /** The items' topics, in catalogue order. */
    public Set<String> getTopicNames() {
        Set<String> topics = new LinkedHashSet<>();
        for (StickerItem item : items) {
            topics.add(item.getTopic());
        }
        return topics;
    }
}
