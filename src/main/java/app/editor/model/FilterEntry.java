package app.editor.model;

import android.graphics.Bitmap;

/** A beauty filter of the list and its thumbnail. */
public class FilterEntry {
    public Bitmap image;
    public d.l.a.e.a_2 filter;
}
