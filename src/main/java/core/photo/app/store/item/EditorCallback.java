package core.photo.app.store.item;

/**
 * The host of the shop screens (MainActivity): hears which material the user chose and when a download finished.
 */
public interface EditorCallback {
    void onStickerSelected(StickerItem item, int position);

    void onStickerChanged(StickerItem item, int position);
}
