package editor.collage.app.widget.popup;

import android.os.Bundle;
import android.graphics.Paint;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.garreza.photo.widgets.textsticker.DecorateView;

import app.editor.blur.TextFragment;
import app.editor.core.widget.sticker.StickerView;
import core.photo.app.store.item.EditorCallback;
import core.photo.app.store.item.StickerItem;

import java.util.ArrayList;

import editor.decor.lib.graphics.draw.item.DecorateItem;

/**
 * The collage's text tool: attach opens the text tool (TextFragment) in the given container; its OK
 * adds the text as a DecorateView to the sticker container. The texts and the stickers are kept
 * across recreation.
 */
public class PopupHelper {
    private static final String KEY_TEXTS = "collage_texts";
    private static final String KEY_MATRICES = "collage_text_matrices";
    private static final String KEY_COLORS = "collage_text_colors";
    private static final String KEY_STICKERS = "collage_stickers";
    private static final String KEY_STICKER_MATRICES = "collage_sticker_matrices";
    public TextFragment textFragment;

    /**
     * Opens the text tool in the container; its confirmed text lands in the middle of the sticker
     * container, in the tool's paint (font, colour, opacity), on one line from its left.
     */
    public void attach(FragmentActivity activity, FrameLayout stickerContainer, int containerId) {
        dismissTop(activity);
        textFragment = new TextFragment();
        textFragment.setOnTextConfirmedListener(text -> {
            dismissTop(activity);
            DecorateItem item = new DecorateItem(text.text);
            item.paint.set(text.paint);
            item.paint.setTextAlign(Paint.Align.LEFT);
            item.matrix.setTranslate((stickerContainer.getWidth() - item.paint.measureText(item.text)) / 2,
                    (stickerContainer.getHeight() - item.paint.getTextSize()) / 2);
            item.moved = true;
            stickerContainer.addView(new DecorateView(activity, item));
        });
        activity.getSupportFragmentManager().beginTransaction().add(containerId, textFragment).commit();
    }

    /**
     * Back while the entry popup is open closes it.
     */
    public boolean consumeBack(FragmentActivity activity) {
        return dismissTop(activity);
    }

    public boolean dismissTop(FragmentActivity activity) {
        if (textFragment == null) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(textFragment).commit();
        textFragment = null;
        return true;
    }

    /**
     * Whether an entry popup is open inside the container.
     */
    public static boolean hasPopupIn(FrameLayout container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getTag() instanceof PopupHelper) {
                return true;
            }
        }
        return false;
    }

    public void saveState(Bundle bundle, FrameLayout container, Object unused) {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<Float> matrices = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<String> stickers = new ArrayList<>();
        ArrayList<Float> stickerMatrices = new ArrayList<>();
        float[] values = new float[9];
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof StickerView) {
                // a sticker: where it comes from (its file, or its asset path), its place and its alpha
                StickerView sticker = (StickerView) container.getChildAt(i);
                stickers.add(sticker.stickerPath != null ? "file:" + sticker.stickerPath : "asset:" + sticker.stickerTag);
                sticker.getStickerData().getMatrix().getValues(values);
                for (float v : values) {
                    stickerMatrices.add(v);
                }
                stickerMatrices.add((float) sticker.getBitmapAlpha());
            } else if (container.getChildAt(i) instanceof DecorateView) {
                // a text: its place on screen and relative to the collage's zoom, its size and colour
                DecorateItem item = ((DecorateView) container.getChildAt(i)).getData();
                texts.add(item.text);
                item.getMatrix().getValues(values);
                for (float v : values) {
                    matrices.add(v);
                }
                item.getSourceMatrix().getValues(values);
                for (float v : values) {
                    matrices.add(v);
                }
                matrices.add(item.paint.getTextSize());
                colors.add(item.paint.getColor());
            }
        }
        float[] flat = new float[matrices.size()];
        for (int i = 0; i < flat.length; i++) {
            flat[i] = matrices.get(i);
        }
        bundle.putStringArrayList(KEY_TEXTS, texts);
        bundle.putFloatArray(KEY_MATRICES, flat);
        bundle.putIntegerArrayList(KEY_COLORS, colors);
        bundle.putStringArrayList(KEY_STICKERS, stickers);
        float[] stickerFlat = new float[stickerMatrices.size()];
        for (int i = 0; i < stickerFlat.length; i++) {
            stickerFlat[i] = stickerMatrices.get(i);
        }
        bundle.putFloatArray(KEY_STICKER_MATRICES, stickerFlat);
    }

    public void restoreState(FragmentActivity activity, Bundle bundle, FrameLayout container, int containerId, Object unused) {
        ArrayList<String> stickers = bundle.getStringArrayList(KEY_STICKERS);
        float[] stickerFlat = bundle.getFloatArray(KEY_STICKER_MATRICES);
        for (int i = 0; stickers != null && i < stickers.size(); i++) {
            // the host adds each sticker again as when it was picked, then it goes back to its place
            String source = stickers.get(i);
            ((EditorCallback) activity).onStickerSelected(source.startsWith("file:")
                    ? new StickerItem(source.substring(5), "", "", "") : new StickerItem(-1, source.substring(6)), i);
            StickerView sticker = (StickerView) container.getChildAt(container.getChildCount() - 1);
            float[] values = new float[9];
            System.arraycopy(stickerFlat, i * 10, values, 0, 9);
            sticker.getStickerData().getMatrix().setValues(values);
            sticker.setBitmapAlpha((int) stickerFlat[i * 10 + 9]);
        }
        ArrayList<String> texts = bundle.getStringArrayList(KEY_TEXTS);
        float[] flat = bundle.getFloatArray(KEY_MATRICES);
        ArrayList<Integer> colors = bundle.getIntegerArrayList(KEY_COLORS);
        if (texts == null || flat == null) {
            return;
        }
        for (int i = 0; i < texts.size(); i++) {
            DecorateItem item = new DecorateItem(texts.get(i));
            float[] values = new float[9];
            System.arraycopy(flat, i * 19, values, 0, 9);
            item.getMatrix().setValues(values);
            System.arraycopy(flat, i * 19 + 9, values, 0, 9);
            item.getSourceMatrix().setValues(values);
            item.paint.setTextSize(flat[i * 19 + 18]);
            item.paint.setColor(colors.get(i));
            item.moved = true;
            container.addView(new DecorateView(activity, item));
        }
    }
}
