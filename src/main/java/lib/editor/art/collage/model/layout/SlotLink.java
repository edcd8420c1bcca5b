package lib.editor.art.collage.model.layout;

/**
 * A cell of a page that mirrors another cell: slot shows the photo of target.
 */
public class SlotLink {
    public int slot;
    public int target;

    public SlotLink(int slot, int target) {
        this.slot = slot;
        this.target = target;
    }
}
