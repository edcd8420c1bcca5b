/*
 * Shows a saved picture and lets the user share it. onCreate reads the file path from the
 * "KEY_CHOOSE" extra and decodes it into a preview that fills the height above a share button.
 * share wraps that file in a FileProvider content URI and sends it through a chooser.
 */
package com.garreza.photo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.net.URLConnection;

import beautyroom.light.spiral.photo.editor2.R;

/**
 * Shows the saved picture ("KEY_CHOOSE" = its file) and shares it with ACTION_SEND, typed by its name.
 */
public class SaveAndShareActivity extends FragmentActivity {
    /**
     * Set in onCreate and read by share, so share only works after onCreate has run.
     */
    public String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("KEY_CHOOSE");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(BitmapFactory.decodeFile(path));
        // Zero height with weight 1 gives the preview all the height the button leaves free.
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button share = new Button(this);
        share.setText(R.string.save_and_share_share);
        share.setOnClickListener(v -> share());
        root.addView(share);
        setContentView(root);
    }

    public void share() {
        // The authority is the package name plus ".collage.files"; getUriForFile throws
        // IllegalArgumentException if no matching provider covers the file's folder.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".collage.files", new File(path));
        Intent send = new Intent(Intent.ACTION_SEND);
        // The MIME type comes from the file extension, e.g. ".png" gives "image/png"; an unknown
        // extension yields null.
        send.setType(URLConnection.guessContentTypeFromName(path));
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant, the app that receives the intent could not open the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.save_and_share_share)));
    }
}
