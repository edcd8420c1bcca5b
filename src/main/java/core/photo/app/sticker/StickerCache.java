package core.photo.app.sticker;

import core.photo.app.store.item.StickerItem;

/** The overlay sticker kept for the next edit; while one is kept the frame editor opens on the default overlay. */
public class StickerCache {
    public static StickerItem current;
}
