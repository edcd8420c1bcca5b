/*
 * Shows a five-column grid of sticker images loaded either from a folder on storage or from an
 * assets folder, whichever the factory method stored in the arguments. setupList builds the items,
 * and taps are passed on to the host activity's EditorCallback through FileAdapter.
 */
package app.editor.blur;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beautyroom.light.spiral.photo.editor2.R;

import app.editor.blur.adapter.FileAdapter;
import app.editor.blur.base.BaseListFragment;
import core.photo.app.store.item.EditorCallback;
import core.photo.app.store.item.StickerItem;
import core.photo.app.utils.FileUtils;
import core.photo.app.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerListFragment extends BaseListFragment {

    public EditorCallback fileSelectListener;
    public FileAdapter fileAdapter;
    public RecyclerView listView;

    public StickerListFragment() {
    }

    /**
     * Only the assets key is set, so setupList reads the sdcard key as null and lists the assets
     * folder.
     */
    public static StickerListFragment newAssetsInstance(String assetsPath) {
        Bundle args = new Bundle();
        args.putString("assets", assetsPath);
        StickerListFragment fragment = new StickerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-empty path set here takes precedence over any assets path in setupList.
     */
    public static StickerListFragment newSdcardInstance(String sdcardPath) {
        Bundle args = new Bundle();
        args.putString("sdcard", sdcardPath);
        StickerListFragment fragment = new StickerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_list_frame;
    }

    @Override
    public void onReady() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement EditorCallback leaves fileSelectListener null, and
        // FileAdapter receives null.
        try {
            fileSelectListener = (EditorCallback) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void setupList(View view) {
        final String assetsPath = getArguments().getString("assets");
        final String sdcardPath = getArguments().getString("sdcard");

        final List<StickerItem> dataFiles = new ArrayList<>();
        // Only direct children of the folder are read; they are sorted by path and kept only if
        // FileUtils.isImageFile accepts the name. A path that is not a folder, or an empty folder,
        // gives an empty grid.
        if (sdcardPath != null && !sdcardPath.equals("")) {
            final File rootFolder = new File(sdcardPath);
            if (rootFolder.isDirectory()) {
                File[] files = rootFolder.listFiles();
                if (files != null && files.length > 0) {
                    Arrays.sort(files);
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (FileUtils.isImageFile(file.getName())) {
                            dataFiles.add(new StickerItem(file.getAbsolutePath(), "", "", ""));
                        }
                    }
                }
            }
        } else {
            // Every entry in the assets folder is added with no image check, each path joined as
            // folder/entry; a listing error is printed and leaves the grid empty.
            try {
                final String[] stickerPaths = getActivity().getAssets().list(assetsPath);
                for (String path : stickerPaths) {
                    dataFiles.add(new StickerItem(-1, assetsPath + "/" + path));
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        fileAdapter = new FileAdapter(dataFiles, activity, fileSelectListener);
        listView = view.findViewById(R.id.rcv_data);
        // The list height comes from ScreenUtils rather than the layout, and setHasFixedSize tells
        // RecyclerView the adapter's contents will not change the list's size.
        listView.getLayoutParams().height = ScreenUtils.getListHeight();
        final GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 5);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        listView.setLayoutManager(mLayoutManager);
        listView.setHasFixedSize(true);
        listView.setAdapter(fileAdapter);
    }
}
