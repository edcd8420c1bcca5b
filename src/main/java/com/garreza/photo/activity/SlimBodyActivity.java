/*
 * Shows a photo in the body editor screen. The photo is decoded from the "path" extra and passed
 * to FileUtils.rotateBitmap with the "orientationImage" extra, which defaults to 0. The
 * "HairColor" extra, false by default, switches the title between the hair-colour and beauty
 * strings, and the back button finishes the screen.
 */
package com.garreza.photo.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import beautyroom.light.spiral.photo.editor2.R;
import core.photo.app.utils.FileUtils;

/** The body (or, with "HairColor", the hair colour) editor: shows the photo of "path" turned by "orientationImage". */
public class SlimBodyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slim_body);
        boolean hairColor = getIntent().getBooleanExtra("HairColor", false);
        ((TextView) findViewById(R.id.txt_slim_body_title)).setText(hairColor ? R.string.hair_color : R.string.beauty);
        String path = getIntent().getStringExtra("path");
        ((ImageView) findViewById(R.id.img_slim_body_photo)).setImageBitmap(FileUtils.rotateBitmap(
                BitmapFactory.decodeFile(path), null, getIntent().getIntExtra("orientationImage", 0)));
        findViewById(R.id.btn_slim_body_back).setOnClickListener(v -> finish());
    }
}
