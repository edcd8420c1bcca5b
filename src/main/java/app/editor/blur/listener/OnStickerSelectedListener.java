package app.editor.blur.listener;

/**
 * Hears that a sticker pack was chosen in the pack strip.
 */
public interface OnStickerSelectedListener {
    void onStickerChanged(int page);
}
