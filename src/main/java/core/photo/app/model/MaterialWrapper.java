package core.photo.app.model;

import core.photo.app.store.item.StickerItem;

/** A loaded native ad placed as a row among the materials. */
public class MaterialWrapper extends StickerItem {
    private final Object adData;

    public MaterialWrapper(Object adData) {
        this.adData = adData;
    }

    public Object getAdData() {
        return adData;
    }
}
