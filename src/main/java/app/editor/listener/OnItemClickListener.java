/*
 * Callback for a click on a filter entry, passed the entry, its filter and its position.
 */
package app.editor.listener;

import app.editor.model.FilterEntry;

public interface OnItemClickListener {
    void onItemClick(FilterEntry entry, d.l.a.e.a_2 filter, int position);
}
