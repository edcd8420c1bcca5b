package app.editor.effect;

import android.content.Context;
import android.graphics.Bitmap;

import app.editor.model.FilterEntry;

import java.util.ArrayList;
import java.util.List;

/** The beauty filters' list entries, each made a thumbnail with its filter applied. */
public class EffectStore {
    public static final List<FilterEntry> entries = new ArrayList<>();

    public static void clear() {
        entries.clear();
    }

    public static void add(FilterEntry entry) {
        entries.add(entry);
    }

    /** The entries added, each image replaced by a filtered copy. */
    public static List<FilterEntry> getEntries(Context context) {
        for (FilterEntry entry : entries) {
            entry.image = entry.filter.a(entry.image.copy(Bitmap.Config.ARGB_8888, true));
        }
        return new ArrayList<>(entries);
    }
}
