package lib.collage.app.view.sticker;

import android.view.View;
import android.widget.FrameLayout;

import app.editor.core.widget.sticker.StickerView;

/**
 * Keeps one sticker selected at a time in the collage's sticker container, and lets back
 * deselect it.
 */
public class BackHandler implements StickerView.OnStickerSelectListener {
    public static FrameLayout container;

    /**
     * The selection listener for the stickers of this container.
     */
    public static BackHandler forContainer(FrameLayout stickerContainer) {
        container = stickerContainer;
        return new BackHandler();
    }

    @Override
    public void onStickerSelected(StickerView selected) {
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof StickerView && child != selected) {
                ((StickerView) child).setViewSelected(false);
            }
        }
    }

    /**
     * Back: deselects the selected sticker; false when none was selected.
     */
    public boolean handle() {
        boolean handled = false;
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof StickerView && ((StickerView) child).isViewSelected()) {
                ((StickerView) child).setViewSelected(false);
                handled = true;
            }
        }
        return handled;
    }
}
