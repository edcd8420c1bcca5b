package com.garreza.photo.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import core.photo.app.fragment.GalleryFragment;

/**
 * Choose photos for a collage: the device's photos, "IMAGE_PATH" picked at the start; at least "KEY_CHOOSE" and up
 * to "KEY_MAX_COUNT" of them open the collage. Closing the chooser closes the screen.
 */
public class ListPhotoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.view.View.generateViewId());
        setContentView(container);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(@NonNull FragmentManager manager, @NonNull Fragment fragment) {
                if (fragment instanceof GalleryFragment && !isFinishing()) finish();
            }
        }, false);
        if (savedInstanceState == null) {
            GalleryFragment gallery = new GalleryFragment();
            gallery.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(container.getId(), gallery).commit();
        }
    }
}
