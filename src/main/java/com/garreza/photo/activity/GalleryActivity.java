/*
 * Finds the image files under the app's external pictures folder, including its subfolders, and
 * shows them newest first in a three-column grid. onCreate builds the list once through the
 * recursive collect and sorts it by modification time. It then shows the empty-state label only
 * when nothing was found, and hands that same list to an inline adapter that reads it by position.
 * Each cell is a square ImageView; at bind time it gets the bitmap that ImageCompressor returns
 * for the file, with 120 dp converted to pixels as the size argument.
 */
package com.garreza.photo.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import beautyroom.light.spiral.photo.editor2.R;
import core.media.kit.common.image.io.ImageCompressor;
import core.photo.app.utils.DimenUtils;

/** The collection: the pictures the app saved (its picture folder and the folders in it), newest first. */
public class GalleryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        List<File> pictures = new ArrayList<>();
        // getExternalFilesDir can return null when external storage is unavailable; collect then
        // adds nothing and the empty label shows.
        collect(getExternalFilesDir(Environment.DIRECTORY_PICTURES), pictures);
        // Comparing b before a gives descending order, so the most recently modified file is at
        // position 0.
        pictures.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        findViewById(R.id.txt_gallery_empty).setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_gallery_back).setOnClickListener(v -> finish());
        RecyclerView grid = findViewById(R.id.rcv_gallery);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        // Cells are square and a third of the screen width, e.g. 1080 px wide gives 360 px cells,
        // so three fill a row.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView image = new ImageView(GalleryActivity.this);
                image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setPadding(2, 2, 2, 2);
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageBitmap(ImageCompressor.compress(pictures.get(position),
                        DimenUtils.dpToPx(GalleryActivity.this, 120)));
            }

            @Override
            public int getItemCount() {
                return pictures.size();
            }
        });
    }

    private static void collect(File folder, List<File> out) {
        // listFiles returns null for a non-directory or an I/O error, so both null cases end the
        // walk for this folder.
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, out);
            } else if (file.getName().matches("(?i).*\\.(jpe?g|png|webp)")) {
                out.add(file);
            }
        }
    }
}
