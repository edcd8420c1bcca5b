/*
 * A FragmentActivity test host in the home screen's place: it builds two empty FrameLayout
 * containers with the shop and preview ids, shows the shop into the first through
 * DialogHelper.showShop, and records the StickerItems passed to its EditorCallback methods so
 * tests can assert on them.
 */
package app.editor.blur;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import beautyroom.light.spiral.photo.editor2.R;
import core.photo.app.helper.DialogHelper;
import core.photo.app.store.item.EditorCallback;
import core.photo.app.store.item.StickerItem;

/** The shop's host in tests (the home screen's role): the shop and preview containers, and what it heard. */
public class ShopHostActivity extends FragmentActivity implements EditorCallback {
    /**
     * Items from onStickerSelected, in arrival order.
     */
    final List<StickerItem> selected = new ArrayList<>();
    /**
     * Items from onStickerChanged, in arrival order.
     */
    final List<StickerItem> downloaded = new ArrayList<>();
    ShopFragment shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        for (int id : new int[]{R.id.fml_main_sticker_shop_fragment, R.id.fml_preview_thumb_fragment}) {
            FrameLayout container = new FrameLayout(this);
            container.setId(id);
            root.addView(container);
        }
        setContentView(root);
        // The close action reads the shop field only when it runs, after showShop has returned and
        // the field has been set, and removes the shop fragment synchronously.
        shop = DialogHelper.showShop(this, R.id.fml_main_sticker_shop_fragment,
                () -> getSupportFragmentManager().beginTransaction().remove(shop).commitNow());
    }

    @Override
    public void onStickerSelected(StickerItem item, int position) {
        selected.add(item);
    }

    @Override
    public void onStickerChanged(StickerItem item, int position) {
        downloaded.add(item);
    }
}
