/*
 * Builds a sticker picker that pairs a ViewPager of sticker-list pages with a horizontal
 * RecyclerView of one thumbnail per pack. initViews reads the sorted asset pack names and the
 * arguments, then creates both adapters. It then calls reloadStickers, which fills them from pack
 * folders on storage first, then the "stickers/" asset packs (unless loadDefault), then the
 * "stickerDefault/" asset packs. Both adapters must exist before reloadStickers runs, because it
 * clears the pager adapter and hands the thumbnail list to the list adapter. selectPage,
 * onStickerChanged and the page-change listener all use one index for both the pager page and the
 * highlighted thumbnail.
 */
package app.editor.blur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.editor.blur.adapter.StickerPagerAdapter;
import app.editor.blur.adapter.StickerListAdapter;
import app.editor.blur.listener.OnStickerSelectedListener;
import core.photo.app.store.item.StickerItem;
import core.photo.app.utils.ScreenUtils;
import core.photo.app.utils.FileUtils;
import beautyroom.light.spiral.photo.editor2.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class StickerFragment
        extends Fragment
        implements OnStickerSelectedListener {

    public ViewPager viewPager;
    public StickerListAdapter stickerAdapter;
    public StickerPagerAdapter pagerAdapter;

    /**
     * Sorted pack folder names under the "stickers" assets folder, read once in initViews; stays
     * null if listing fails.
     */
    public String[] stickerNames;
    /**
     * Thumbnail items, one per pack that has one, rebuilt from scratch by each reloadStickers call
     * and then handed to stickerAdapter.
     */
    public List<StickerItem> stickerItems;
    public RecyclerView recyclerView;
    /**
     * Taken from the "loadDefault" argument; when true, reloadStickers skips the "stickers/" asset
     * packs and loads only storage packs and "stickerDefault/" packs.
     */
    public boolean loadDefault;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sticker_frame, container, false);
        StickerFragment.this.initViews(rootView);

        return rootView;
    }

    public void prepare() {
    }

    /**
     * Only notifies both adapters that their data changed; the null checks let it be called before
     * initViews has built them.
     */
    public void releaseResources() {
        if(this.pagerAdapter !=null)
            this.pagerAdapter.notifyDataSetChanged();
        if(stickerAdapter!=null)
            stickerAdapter.notifyDataSetChanged();
    }

    /**
     * For each pack name, lists that asset folder and takes its first listed file as the
     * thumbnail. With prefix "stickers/" and pack "hearts" listing [a.png, b.png], the item path
     * is "stickers/hearts/a.png" and the page is built from "stickers/hearts". An IOException
     * skips only that pack; a null or empty array adds nothing.
     */
    public final void loadStickers(String[] strArray, String pathPrefix){
        if (strArray != null && strArray.length > 0) {
            for (int i = 0; i < strArray.length; i++) {
                try {
                    String[] files = getActivity().getAssets().list(pathPrefix + strArray[i]);

                    StickerItem stickerItem = new StickerItem(-1, pathPrefix + strArray[i] + "/" + files[0]);
                    stickerItems.add(stickerItem);
                    pagerAdapter.addFragment(
                            StickerListFragment.newAssetsInstance(pathPrefix + strArray[i]));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * "%20" in the folder name is turned into a space before comparing, so folder "My%20Pack"
     * matches the selected name "My Pack"; a null selectedName never matches.
     */
    public final boolean matchesName(String selectedName, String path){
        String fileName = path.replaceAll("%20", " ");
        return selectedName != null && selectedName.equals(fileName);
    }

    /**
     * Empties the thumbnail list and pager pages and detaches the adapter while pages are rebuilt,
     * then reattaches it. Returns the page index of the storage folder whose name matches
     * selectedName, or 0 when none does.
     */
    public int reloadStickers(String selectedName){
        stickerItems = new ArrayList<>();
        pagerAdapter.clearPages();
        viewPager.setAdapter(null);
        File root = FileUtils.getDirectory(getActivity(), "/s/", "");
        File[] files = root.listFiles();
        int selectedIndex = 0;
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            // A storage folder counts as a pack only when its name passes isStickerFolderName and
            // it holds more than one entry.
            if (files[i].isDirectory() && FileUtils.isStickerFolderName(name) &&
                    files[i].listFiles().length > 1) {
                if(FileUtils.isValidStickerFolder(files[i])){
                    pagerAdapter.addTitledFragment(
                            StickerListFragment.newSdcardInstance(
                                    files[i].getAbsolutePath()), name);
                    if(matchesName(selectedName, name)){
                        // The page just added sits at count minus one; if several folders match,
                        // the last one wins.
                        selectedIndex = pagerAdapter.getCount() - 1;
                    }

                    String folderPath = files[i].getAbsolutePath();
                    if (folderPath != null
                            && !folderPath.equals("")
                            && files[i].isDirectory()) {
                        File[] nestFiles = files[i].listFiles();
                        if (nestFiles != null && nestFiles.length > 0) {
                            // Only the first image file found becomes the thumbnail; a valid
                            // folder with no image gets a page but no thumbnail item.
                            for (int j = 0; j < nestFiles.length; j++) {
                                if (FileUtils.isImageFile(nestFiles[j].getName())) {
                                    stickerItems.add(new StickerItem(nestFiles[j].getAbsolutePath(),
                                            "", "", ""));
                                    break;
                                }
                            }
                        }
                    }
                }
                else{
                    // A folder that fails isValidStickerFolder is deleted together with a sibling
                    // "<folder>.dat" file, if one exists.
                    FileUtils.deleteFolder(files[i].getAbsolutePath());
                    File dat = new File(files[i].getAbsolutePath() + ".dat");
                    if(dat.exists()){
                        dat.delete();
                    }
                }
            }
        }

        String[] strArray = null;
        try {
            strArray = listAssetFolders("stickerDefault");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (strArray != null && strArray.length > 0) {
            // Default asset packs are ordered by name, while storage packs keep the order returned
            // by listFiles.
            Arrays.sort(strArray);
        }

        //load asset stickers
        if(!loadDefault)
            loadStickers(stickerNames, "stickers/");
        // Asset packs are appended after the storage pages, so the index computed for a storage
        // folder above is still the right page.
        loadStickers(strArray, "stickerDefault/");

        stickerAdapter.setItems(stickerItems);

        // Reattaching the adapter after clearPages makes the pager build its pages from the new
        // list.
        viewPager.setAdapter(pagerAdapter);

        return selectedIndex;
    }

    @Override
    public void onStickerChanged(int page) {
        // Highlights the chosen thumbnail and moves the pager to the same index.
        stickerAdapter.setSelectedPosition(page);
        viewPager.setCurrentItem(page);
    }

    /**
     * The pack folders under an assets folder. Some asset managers (Robolectric's) list the files
     * below them as "folder/file", so each name is cut at its first '/'.
     */
    private String[] listAssetFolders(String path) throws IOException {
        LinkedHashSet<String> folders = new LinkedHashSet<>();
        for (String name : getActivity().getAssets().list(path)) {
            folders.add(name.split("/")[0]);
        }
        return folders.toArray(new String[0]);
    }

    /**
     * Arguments are read before reloadStickers runs, so loadDefault is already set when the asset
     * packs are loaded.
     */
    public final void initViews(View rootView) {
        String selectName = null;
        try {
            stickerNames = listAssetFolders("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stickerNames != null && stickerNames.length > 0) {
            Arrays.sort(stickerNames);
        }

        if(getArguments()!=null){
            selectName = getArguments().getString("selectedSticker", null);
            loadDefault = getArguments().getBoolean("loadDefault", false);
        }

        //load data list from asset to each view pager list
        viewPager = rootView.findViewById(R.id.vpg_fragment_sticker_frame);
        viewPager.getLayoutParams().height = ScreenUtils.getPagerHeight();

        // stickerItems may still be null at this point; reloadStickers replaces it and passes the
        // new list to the adapter with setItems.
        stickerAdapter = new StickerListAdapter(stickerItems, getActivity(), this);
        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());

        int currentPage = reloadStickers(selectName);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Swiping between pages keeps the thumbnail highlight on the same index.
                getStickerAdapter(StickerFragment.this).setSelectedPosition(arg0);
            }
        });

        //setup header
        LinearLayout header = rootView.findViewById(R.id.ll_sticker_header);
        header.getLayoutParams().height = ScreenUtils.getHeaderHeight();

        recyclerView = rootView.findViewById(R.id.rcv_data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(stickerAdapter);
        // Called last, after the RecyclerView has its adapter, so the scroll to the selected tab
        // takes effect.
        selectPage(currentPage);
    }

    /**
     * Puts "loadDefault" straight into the caller's bundle rather than into a copy; initViews also
     * reads "selectedSticker" from the same bundle.
     */
    public static StickerFragment newInstance(Bundle arg, boolean loadDefault) {
        Bundle b = arg;
        if(b == null){
            b = new Bundle();
        }
        b.putBoolean("loadDefault", loadDefault);
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Does nothing before the pager adapter exists, or when findPageIndex returns a negative index
     * for an unknown folder.
     */
    public void selectSticker(String folderName){
        if(pagerAdapter!=null){
            int index = pagerAdapter.findPageIndex(folderName);
            if(index>=0)
                selectPage(index);
        }
    }

    /**
     * Each view is null-checked, so this can be called before initViews has assigned them.
     */
    public void selectPage(int page) {
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
        if(stickerAdapter != null){
            stickerAdapter.setSelectedPosition(page);
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(page);
        }
    }

    public static StickerListAdapter getStickerAdapter(StickerFragment fragment) {
        return fragment.stickerAdapter;
    }
}
