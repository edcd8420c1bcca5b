package com.garreza.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import app.editor.blur.ShopFragment;
import beautyroom.light.spiral.photo.editor2.R;
import core.photo.app.store.item.EditorCallback;
import core.photo.app.store.item.StickerItem;

/**
 * The collage's sticker shop: the material shop on its section for the "request" code (2311:
 * stickers). It answers with the pack the user chose ("is_use_sticker") or, after a download,
 * with "is_download_completed" and the downloaded pack.
 */
public class ShopActivity extends FragmentActivity implements EditorCallback {
    public ShopFragment shopFragment;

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
        shopFragment = new ShopFragment();
        shopFragment.setSectionType(getIntent().getIntExtra("request", 0));
        shopFragment.setCloseListener(this::finish);
        getSupportFragmentManager().beginTransaction().add(R.id.fml_main_sticker_shop_fragment, shopFragment).commit();
    }

    /**
     * The folder name of the pack, as the sticker list knows it.
     */
    public static String packName(StickerItem item) {
        return item.getSavePath() != null ? new File(item.getSavePath()).getName() : item.getName();
    }

    @Override
    public void onStickerSelected(StickerItem item, int position) {
        setResult(RESULT_OK, new Intent().putExtra("is_use_sticker", packName(item)));
        finish();
    }

    @Override
    public void onStickerChanged(StickerItem item, int position) {
        setResult(RESULT_OK, new Intent().putExtra("is_download_completed", true).putExtra("is_use_sticker", packName(item)));
    }

    @Override
    public void onBackPressed() {
        if (shopFragment.handleBack()) {
            finish();
        }
    }
}
