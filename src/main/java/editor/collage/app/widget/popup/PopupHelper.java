package editor.collage.app.widget.popup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.garreza.photo.widgets.textsticker.DecorateView;

import java.util.ArrayList;

import editor.decor.lib.graphics.draw.item.DecorateItem;

/**
 * The collage's text tool: attach opens a text-entry popup in the given container; its OK adds
 * the text as a DecorateView to the sticker container. The texts are kept across recreation.
 */
public class PopupHelper {
    private static final String KEY_TEXTS = "collage_texts";
    private static final String KEY_MATRICES = "collage_text_matrices";
    public View popup;

    public void attach(FragmentActivity activity, FrameLayout stickerContainer, int containerId) {
        dismissTop(activity);
        ViewGroup host = activity.findViewById(containerId);
        LinearLayout box = new LinearLayout(activity);
        box.setTag(this);
        EditText input = new EditText(activity);
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            String text = input.getText().toString();
            dismissTop(activity);
            if (!text.isEmpty()) {
                stickerContainer.addView(new DecorateView(activity, new DecorateItem(text)));
            }
        });
        box.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        box.addView(ok);
        host.addView(box);
        host.setVisibility(View.VISIBLE);
        popup = box;
    }

    /**
     * Back while the entry popup is open closes it.
     */
    public boolean consumeBack(FragmentActivity activity) {
        return dismissTop(activity);
    }

    public boolean dismissTop(FragmentActivity activity) {
        if (popup == null) {
            return false;
        }
        ((ViewGroup) popup.getParent()).removeView(popup);
        popup = null;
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
        float[] values = new float[9];
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof DecorateView) {
                DecorateItem item = ((DecorateView) container.getChildAt(i)).getData();
                texts.add(item.text);
                item.getMatrix().getValues(values);
                for (float v : values) {
                    matrices.add(v);
                }
            }
        }
        float[] flat = new float[matrices.size()];
        for (int i = 0; i < flat.length; i++) {
            flat[i] = matrices.get(i);
        }
        bundle.putStringArrayList(KEY_TEXTS, texts);
        bundle.putFloatArray(KEY_MATRICES, flat);
    }

    public void restoreState(FragmentActivity activity, Bundle bundle, FrameLayout container, int containerId, Object unused) {
        ArrayList<String> texts = bundle.getStringArrayList(KEY_TEXTS);
        float[] flat = bundle.getFloatArray(KEY_MATRICES);
        if (texts == null || flat == null) {
            return;
        }
        for (int i = 0; i < texts.size(); i++) {
            DecorateItem item = new DecorateItem(texts.get(i));
            float[] values = new float[9];
            System.arraycopy(flat, i * 9, values, 0, 9);
            item.getMatrix().setValues(values);
            item.moved = true;
            container.addView(new DecorateView(activity, item));
        }
    }
}
