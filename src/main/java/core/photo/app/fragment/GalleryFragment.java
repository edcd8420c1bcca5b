/*
 * Reads the device's images from MediaStore into photos and collects their album names into
 * albums, which become tabs after the "all" tab. Selecting a tab filters photos into shown, which
 * is the grid adapter's data. Tapping a cell toggles it in picked, and updateDone keeps the Done
 * button's count and enabled state in step. openCollage sends the picked ids and orientations, in
 * the order they were picked, to CollageArtActivity. reload needs the views from onCreateView, so
 * before then it does nothing.
 */
package core.photo.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.activity.CollageArtActivity;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import beautyroom.light.spiral.photo.editor2.R;
import core.media.kit.common.image.io.ImageCompressor;
import core.photo.app.utils.DimenUtils;

/**
 * The collage's photo chooser: the device's photos in tabs (all, then one per album); the user picks several,
 * then the collage opens with them ("photo_id_list"). Arguments, all optional: "IMAGE_PATH" (a photo picked at the
 * start), "KEY_CHOOSE" (how many must be picked, 1 by default) and "KEY_MAX_COUNT" (how many may be, 9 by default:
 * the collage's largest layout).
 */
public class GalleryFragment extends Fragment {
    public static final int DEFAULT_TAB = 0;
    /**
     * Because the collage is started from the host activity, the result for this request code
     * arrives in that activity, not in this fragment.
     */
    public static final int REQUEST_COLLAGE = 404;

    /** A photo of the device. */
    static final class Photo {
        final long id;
        final String path;
        final String album;
        final int orientation;

        Photo(long id, String path, String album, int orientation) {
            this.id = id;
            this.path = path;
            this.album = album;
            this.orientation = orientation;
        }
    }

    /**
     * photos holds every image, shown holds those of the selected tab, picked holds the chosen
     * ones in tap order, and tab n (n > 0) stands for albums.get(n - 1).
     */
    private final List<Photo> photos = new ArrayList<>();
    private final List<Photo> shown = new ArrayList<>();
    private final List<Photo> picked = new ArrayList<>();
    private final List<String> albums = new ArrayList<>();
    private boolean interstitial;
    private boolean launch;
    private boolean mode;
    private int minCount = 1;
    private int maxCount = 9;
    private TabLayout tabs;
    private Button doneButton;
    private TextView emptyView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /** True: the chooser closes once the collage has opened; false: it stays under the collage. */
    public void setInterstitial(boolean interstitial) {
        this.interstitial = interstitial;
    }

    /** True: the collage opens as soon as the largest number of photos is picked, without Done. */
    public void setLaunch(boolean launch) {
        this.launch = launch;
    }

    /** True: the collage opens as a scrapbook ("is_scrap_book"). */
    public void setMode(boolean mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // The arguments are clamped so that 1 <= minCount <= maxCount; for example, KEY_CHOOSE
            // 3 with KEY_MAX_COUNT 2 gives 3 and 3.
            minCount = Math.max(1, args.getInt("KEY_CHOOSE", minCount));
            maxCount = Math.max(minCount, args.getInt("KEY_MAX_COUNT", maxCount));
        }
        tabs = root.findViewById(R.id.tab_gallery_albums);
        doneButton = root.findViewById(R.id.btn_gallery_done);
        emptyView = root.findViewById(R.id.txt_gallery_no_photos);
        root.findViewById(R.id.btn_gallery_close).setOnClickListener(v -> closeGallery());
        doneButton.setOnClickListener(v -> openCollage());
        RecyclerView grid = root.findViewById(R.id.rcv_gallery_photos);
        // Three columns, matching cells that onCreateViewHolder makes a third of the screen width.
        grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showAlbum(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // reload ends by selecting tab 0, which fills shown and sets the Done button.
        reload();
        return root;
    }

    /** Reads the device's photos again (newest first) and makes a tab of each album. */
    public void reload() {
        // tabs is null until onCreateView has run, so an earlier call does nothing.
        if (tabs == null) return;
        photos.clear();
        albums.clear();
        String preselected = getArguments() == null ? null : getArguments().getString("IMAGE_PATH");
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION};
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor skips the loop and leaves no photos; try-with-resources closes the
            // cursor and accepts null.
            while (cursor != null && cursor.moveToNext()) {
                Photo photo = new Photo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
                photos.add(photo);
                // The photo whose path equals IMAGE_PATH is picked only while nothing is picked
                // yet, so at most one photo is preselected this way.
                if (photo.path != null && photo.path.equals(preselected) && picked.isEmpty()) {
                    picked.add(photo);
                }
            }
        }
        // The LinkedHashSet drops repeated album names and keeps the order of first appearance,
        // which is newest photo first; photos without an album get no tab but still show under
        // "all".
        Set<String> names = new LinkedHashSet<>();
        for (Photo photo : photos) {
            if (photo.album != null) names.add(photo.album);
        }
        albums.addAll(names);
        tabs.removeAllTabs();
        // The tabs are added unselected; selectTab then selects one and triggers the filtering.
        tabs.addTab(tabs.newTab().setText(R.string.all_photos), false);
        for (String album : albums) {
            tabs.addTab(tabs.newTab().setText(album), false);
        }
        selectTab(DEFAULT_TAB);
    }

    public void selectTab(int index) {
        // An index past the last tab is ignored.
        if (tabs == null || index >= tabs.getTabCount()) return;
        TabLayout.Tab tab = tabs.getTabAt(index);
        // Selecting a tab that is already selected fires only onTabReselected, which does nothing,
        // so the list is refreshed directly here.
        if (tab.isSelected()) {
            showAlbum(index);
        } else {
            tab.select();
        }
    }

    private void showAlbum(int tab) {
        shown.clear();
        for (Photo photo : photos) {
            if (tab == 0 || albums.get(tab - 1).equals(photo.album)) shown.add(photo);
        }
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void toggle(Photo photo) {
        // remove returns true for a photo that was picked, so a tap unpicks it; a new pick is
        // taken only below maxCount, so taps past the limit do nothing.
        if (picked.remove(photo)) {
            adapter.notifyDataSetChanged();
        } else if (picked.size() < maxCount) {
            picked.add(photo);
            adapter.notifyDataSetChanged();
            // In launch mode, reaching maxCount opens the collage at once, and the return skips
            // updateDone.
            if (launch && picked.size() == maxCount) {
                openCollage();
                return;
            }
        }
        updateDone();
    }

    private void updateDone() {
        // Reads, for example, "Done (2/9)"; the button is enabled once minCount photos are picked.
        doneButton.setText(getString(R.string.done) + " (" + picked.size() + "/" + maxCount + ")");
        doneButton.setEnabled(picked.size() >= minCount);
    }

    /** Opens the collage with the picked photos and their orientations. */
    private void openCollage() {
        // Does nothing below minCount, whichever of the two paths called it.
        if (picked.size() < minCount) return;
        long[] ids = new long[picked.size()];
        int[] orientations = new int[picked.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = picked.get(i).id;
            orientations[i] = picked.get(i).orientation;
        }
        Intent intent = new Intent(getContext(), CollageArtActivity.class)
                .putExtra("photo_id_list", ids)
                .putExtra("photo_orientation_list", orientations)
                .putExtra("is_scrap_book", mode)
                .putExtra("is_shape", false)
                .putExtra("wherefrom", CollageArtActivity.FROM_MAIN);
        requireActivity().startActivityForResult(intent, REQUEST_COLLAGE);
        if (interstitial) closeGallery();
    }

    /** Removes the chooser from its screen. */
    public void closeGallery() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, as can happen once the collage is opening.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Square cells, each a third of the display width.
            int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
            FrameLayout cell = new FrameLayout(context);
            cell.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            // The 4 px padding lets the cell's background show around the image as the selection
            // frame.
            cell.setPadding(4, 4, 4, 4);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Photo photo = shown.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            // Each bind decodes the file, scaled so its longer side is at most 120 dp in pixels; a
            // photo without a path shows no image.
            image.setImageBitmap(photo.path == null ? null
                    : ImageCompressor.compress(new File(photo.path), DimenUtils.dpToPx(cell.getContext(), 120)));
            boolean isPicked = picked.contains(photo);
            // A picked photo gets the photo_selected background around it and is dimmed to 70%
            // opacity.
            cell.setBackgroundColor(isPicked ? cell.getResources().getColor(R.color.photo_selected) : Color.TRANSPARENT);
            image.setAlpha(isPicked ? 0.7f : 1f);
            cell.setOnClickListener(v -> toggle(photo));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}
