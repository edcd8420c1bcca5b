/*
 * Lists font files as rows, each showing the file's name in its own font. getView reuses or
 * inflates a TextView row, loads the typeface from the font_text asset folder the first time that
 * position is bound, and caches it in typefaces by position. The row text is the file name with
 * its extension removed.
 */
package app.editor.blur.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.lib.ui.widget.text.FontLoader;

/** The fonts of assets/font_text/, each row its name written in that font (loaded once). */
public class FontListAdapter extends BaseAdapter {

    public final Activity activity;
    public final int rowLayout;
    public final String[] fontNames;
    public List<Typeface> typefaces;

    public FontListAdapter(Activity activity, int rowLayout, String[] fontNames) {
        this.activity = activity;
        this.rowLayout = rowLayout;
        this.fontNames = fontNames != null ? fontNames : new String[0];
        // There is one null slot per font, so typefaces lines up with fontNames by index and a
        // null slot means the font is not loaded yet.
        this.typefaces = new ArrayList<>(Collections.nCopies(this.fontNames.length, (Typeface) null));
    }

    @Override
    public int getCount() {
        return fontNames.length;
    }

    @Override
    public Object getItem(int position) {
        return fontNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(rowLayout, parent, false));
        // If the loader returns null, the slot stays null and the font is tried again the next
        // time its row is bound.
        if (typefaces != null && typefaces.get(position) == null) {
            typefaces.set(position, FontLoader.getTypeface(activity, "font_text/" + fontNames[position]));
        }
        // Only the last dot and what follows it are removed, so "a.b.ttf" shows as "a.b". A name
        // without a dot is kept whole.
        row.setText(fontNames[position].replaceFirst("\\.[^.]*$", ""));
        row.setTypeface(typefaces != null ? typefaces.get(position) : null);
        return row;
    }
}
