package lib.collagekit.core.collage.shape.model;

/**
 * One layout page of the collage: a cell per photo.
 */
public class StickerGroup {
    public StickerItem[] items;
    public String label;
    public int highlight;

    public StickerGroup(StickerItem[] items) {
        this.items = items;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    /**
     * The page's highlighted (default) cell.
     */
    public int getSelectedIndex() {
        return highlight;
    }
}
