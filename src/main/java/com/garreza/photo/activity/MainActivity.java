/*
 * Runs the app's home screen: it shows a list of stickers and materials from the AppData catalog
 * and an optional promo ad fetched through ApiService, then sends the user's chosen photo to the
 * right editor. Buttons usually call ActionLauncher.launch with request code 409 and an action
 * code. The result comes back through onActivityResult to the ImagePicker, whose onPick callback
 * reads pendingAction to choose the editor activity or fragment. Selection fields are set before a
 * pick and read when the editor intent is built; openFrameEditor resets them afterwards. Those
 * fields are selectedItem, selectedSticker, selectedStickerPos, selectedFrameType and
 * orientationImage. Three broadcast receivers may be registered in initViews, and onDestroy
 * unregisters the ones still held.
 */
package com.garreza.photo.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import beautyroom.light.spiral.photo.editor2.R;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.makeramen.roundedimageview.RoundedImageView;

import core.media.kit.common.ads.AdListener;
import core.media.kit.common.image.io.ImageCompressor;
import core.media.kit.common.image.io.picker.ImagePicker;
import core.media.kit.common.receiver.ProcessResponseReceiver;
import core.photo.app.adapter.HomeAdapter;
import core.photo.app.api.ApiService;
import core.photo.app.base.ActivityState;
import core.photo.app.base.BaseActivity;
import core.photo.app.camera.CameraState;
import app.editor.blur.BlurEraserFragment;
import app.editor.blur.BuyPremiumFragment;
import app.editor.blur.DownloadedMaterialFragment;
import core.photo.app.fragment.GalleryFragment;
import app.editor.blur.MotionEraserFragment;
import app.editor.blur.PreviewFragment;
import app.editor.blur.ShopFragment;
import core.photo.app.helper.AnalyticsLogger;
import core.photo.app.helper.AssetCatalog;
import core.photo.app.helper.ConfirmDialog;
import core.photo.app.helper.DialogHelper;
import core.photo.app.helper.ImageProcessor;
import core.photo.app.helper.PremiumUtil;
import core.photo.app.helper.ShopConfig;
import core.photo.app.model.AdItem;
import core.photo.app.model.AdResponse;
import core.photo.app.model.MaterialWrapper;
import core.photo.app.network.ConnectivityChecker;
import core.photo.app.permission.ActionLauncher;
import core.photo.app.sticker.StickerCache;
import core.photo.app.store.item.EditorCallback;
import core.photo.app.store.item.StickerItem;
import core.photo.app.utils.ActivityHelper;
import core.photo.app.utils.AdsInitializer;
import core.photo.app.utils.AppData;
import core.photo.app.utils.DimenUtils;
import core.photo.app.utils.FileUtils;
import core.photo.app.utils.NetworkUtils;
import core.photo.app.utils.ScreenUtils;
import core.photo.app.utils.UriUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.PermissionRequest;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own EditorCallback, so sticker taps in the home list come back into
 * onStickerSelected.
 */
public class MainActivity extends BaseActivity implements AdListener, EditorCallback {
    public RecyclerView homeRecycler;
    public FragmentActivity fragmentHost;
    public View homeLoadingView, noNetworkView;
    public View moreButton;
    public GifImageView loadingGif;
    public AdsInitializer helper;
    public AdItem nativeAd;
    public HomeAdapter homeAdapter;
    public RelativeLayout moreLayout;
    /**
     * Read by imageCheckTask without a null check, so it must be assigned before that task is
     * posted.
     */
    public File cameraImage;
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * Registered with LocalBroadcastManager in initViews and always unregistered in onDestroy.
     */
    public RemoveMaterialReceiver removeMaterialReceiver;
    /**
     * Package name of a sticker picked from the home list; openFrameEditor sends it as the
     * "selectedSticker" extra and then clears it.
     */
    public String selectedSticker;
    public boolean hideFrame;
    /**
     * Shop item behind the current pick; its topic and package go into the "shop", "typeItem" and
     * "package" extras, and it is cleared once those extras are built.
     */
    public StickerItem selectedItem;
    /**
     * EXIF orientation of the last picked or captured image, sent to every editor; it falls back
     * to 0 when reading EXIF fails.
     */
    public int orientationImage = 0;
    /**
     * -1 means no sticker position is selected; it is only sent when selectedSticker is set.
     */
    public int selectedStickerPos = -1;
    /**
     * -1 is the reset value; the camera, motion edit, editMore intents and stickers with no known
     * topic set it to -2 before the frame editor opens.
     */
    public int selectedFrameType = -1;
    /**
     * Created only when the device is offline at start-up; it is set back to null once it
     * unregisters itself, so onDestroy skips it.
     */
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Action code that decides where a picked image goes in onPick and onActivityResult. Values
     * used here: 1, 2, 3, 4, -3, -4, 9, 201, 202, 203 and 205.
     */
    public int pendingAction;
    public ImageProcessor imageProcessor;
    public EditorCallback listener;
    public ImagePicker imagePicker;
    /**
     * Ad row view handed over by the home adapter; it is kept even before an ad arrives so
     * setNativeAd can fill it later.
     */
    public View adView;
    /**
     * Set the first time an ad is bound, so the ad row is filled at most once per activity
     * instance.
     */
    public boolean adShown = false;
    public ProcessResponseReceiver processReceiver;
    /**
     * Built without an explicit looper, so it posts to the looper of the thread that creates the
     * activity.
     */
    public Handler handler = new Handler();

    // Polls until the camera has written its image file
    public Runnable imageCheckTask = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 1000 ms until the file exists, then marks the camera READY.
            if (cameraImage.exists()) {
                CameraState.current = CameraState.READY;
                // Drops any other queued copies of this task so polling stops fully.
                handler.removeCallbacks(imageCheckTask);
                Log.e("camera", "image exists");
            } else {
                Log.e("camera", "image =null");
                handler.postDelayed(imageCheckTask, 1 * 1000);
            }
        }
    };

    @Override
    public void onPreInit() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        // Called again after each editor closes and after every activity result, keeping the long
        // home view refreshed.
        ActivityHelper.forceRefreshLongView(this);
        // Must exist before initPhotoPicker runs, because the picker's onStart and onEnd callbacks
        // pause and resume it.
        helper = new AdsInitializer(this);
        try
        {
            listener = this;
        } catch (ClassCastException e) {
        }
        loadingGif = findViewById(R.id.viewLoadingGif);
        noNetworkView = findViewById(R.id.viewNoneNetwork);
        moreButton = findViewById(R.id.btnMore);
        moreButton.setOnClickListener(v -> openStickerShop());
        moreLayout = findViewById(R.id.rlt_more_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(moreLayout);
        // Editor fragments started through imageProcessor are placed in the
        // fml_main_editor_fragment container.
        imageProcessor = new ImageProcessor(this, R.id.fml_main_editor_fragment);
        initPhotoPicker();
        this.fragmentHost = this;
        fragmentHost.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ScreenUtils.applyFullScreen(this);
        this.homeRecycler = findViewById(R.id.rcv_shop_free_list_home);
        // Shows the loading or no-network view; setupHomeList hides it again once the list is
        // bound.
        setupHomeLoading();
        setHomeTitle();
        // In mode -1 the update check, ad fetch and list build wait for the process-response
        // broadcast. Only its onFailure path builds the home content.
        if (AppData.appMode == -1) {
            IntentFilter intentFilter = new IntentFilter("com.frmart.photoframe.PROCESS_RESPONSE");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            processReceiver = new ProcessResponseReceiver();
            processReceiver.setCallback(new ProcessResponseReceiver.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    showUpdateCheck();
                    loadNativeAd();
                    setupHomeList();
                }
            });
            // Context-registered; onDestroy unregisters it whenever processReceiver is non-null.
            registerReceiver(processReceiver, intentFilter);
        } else {
            showUpdateCheck();
            loadNativeAd();
            setupHomeList();
        }
        registerRemoveMaterialReceiver();
        // The connectivity receiver is only needed to notice the network coming back, so it is
        // skipped when already online.
        if (!NetworkUtils.isConnected()) {
            connectivityReceiver = new ConnectivityReceiver();
            registerConnectivityReceiver();
        }
    }

    @Override
    public void onPostInit() {

    }

    public final void setHomeTitle() {
        ((TextView) this.findViewById(R.id.txt_home_edit)).setText("Light Spiral");
    }

    /**
     * Mode 2 shows a forced dialog. Mode 1 shows an optional one and drops to 0 first, so later
     * calls show nothing. Any other mode does nothing.
     */
    public final void showUpdateCheck() {
        if (AppData.appMode == 2) {
            showUpdateDialog(true);
        } else if (AppData.appMode == 1) {
            AppData.appMode = 0;
            showUpdateDialog(false);
        }
    }

    /**
     * Does nothing without a configured ads key; a failed request is ignored and leaves nativeAd
     * unset.
     */
    public void loadNativeAd() {
        ShopConfig shopConfig = AppData.shopConfig;
        if (shopConfig == null || TextUtils.isEmpty(shopConfig.getAdsKey())) {
            return;
        }
        // The callback hands the chosen ad to setNativeAd, which binds it only if the ad row view
        // is already known.
        ApiService.fetchAds(new Callback<AdResponse>() {
            @Override
            public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                AdResponse adResponse = response.body();
                if (adResponse == null) {
                    return;
                }
                ArrayList<AdItem> mListAds = adResponse.getAds();
                if (mListAds == null) {
                    return;
                }
                // With two ads, show the one that does not promote this app
                String packageName = getApplicationContext().getPackageName();
                // Lists of 0 or more than 2 ads show nothing. A single ad is shown even if it
                // promotes this app.
                if (mListAds.size() != 1) {
                    if (mListAds.size() != 2) {
                        return;
                    }
                    // Only the first entry is compared. For [this app, X] X is shown, and for [A,
                    // B] where A is not this app, A is shown.
                    if (mListAds.get(0).getPackageName().equalsIgnoreCase(packageName)) {
                        setNativeAd(mListAds.get(1));
                        return;
                    } else {
                        setNativeAd(mListAds.get(0));
                        return;
                    }
                }
                setNativeAd(mListAds.get(0));
            }

            @Override
            public void onFailure(Call<AdResponse> call, Throwable t) {

            }
        }, AppData.shopConfig.getAdsKey());
    }

    /**
     * Builds the adapter even when the catalog is empty or missing, so the loading view is always
     * replaced.
     */
    public final void setupHomeList() {
        List<StickerItem> listSticker = new ArrayList<>();
        ArrayList<StickerItem> listStickerPreview = new ArrayList<>();
        final List<StickerItem> listStickerAll = new ArrayList<>();
        AssetCatalog assetCatalog = AppData.assetCatalog;
        if (assetCatalog != null && assetCatalog.getItems() != null && AppData.assetCatalog.getItems().size() > 0) {
            List<StickerItem> items = AppData.assetCatalog.getItems();
            ShopConfig shopConfig = AppData.shopConfig;
            // Falls back to 10 positions when no shop config is loaded.
            int bannerLimit = shopConfig != null
                    ? shopConfig.getMaxCount() : 10;
            // Keeps category 1 items in both the main list and the preview list passed to the
            // adapter.
            filterByType(items, listSticker, listStickerPreview, 1, bannerLimit);
            if (AppData.assetCatalog.getMaterials() != null) {
                // Materials are inserted at their configured list positions
                for (Map.Entry<Integer, MaterialWrapper> borderWrapperEntry : AppData.assetCatalog.getMaterials().entrySet()) {
                    int posBorder = borderWrapperEntry.getKey().intValue();
                    MaterialWrapper banner = borderWrapperEntry.getValue();
                    // Each insert shifts the later items, and keys beyond the current size are
                    // skipped. For example, with 3 items, key 2 goes in at index 2 and pushes the
                    // old third item to index 3, while key 5 is dropped.
                    if (banner != null && posBorder <= listSticker.size()) {
                        listSticker.add(posBorder, banner);
                    }
                }
            }
        }
        // Type 1 items open a preview fragment over the whole list; other items go through
        // listener to onStickerSelected.
        HomeAdapter.ItemListener itemListener = new HomeAdapter.ItemListener() {
            @Override
            public void onItemClick(StickerItem item, List<StickerItem> site, int position) {
                if (item.getType() == 1) {
                    showPreview(site, position, false);
                } else if (listener != null) {
                    listener.onStickerSelected(item, position);
                }
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        homeRecycler.setLayoutManager(layoutManager);
        ViewCompat.setNestedScrollingEnabled(homeRecycler, false);
        homeAdapter = new HomeAdapter(
                layoutManager,
                this,
                listStickerPreview,
                listSticker,
                this,
                itemListener);
        // The adapter passes its ad row view here, and bindAdView fills it if an ad has already
        // loaded.
        homeAdapter.setClickListener(new HomeAdapter.ClickListener() {
            @Override
            public void onClick(View view) {
                bindAdView(view);
            }
        });
        AssetCatalog catalog = AppData.assetCatalog;
        // Tells the adapter how many material entries were inserted; this is 0 when the catalog or
        // its materials are missing.
        homeAdapter.setItemCount((catalog != null && catalog.getMaterials() != null) ? AppData.assetCatalog.getMaterials().size() : 0);
        homeRecycler.setAdapter(homeAdapter);
        homeRecycler.setVisibility(View.VISIBLE);
        hideHomeLoading();
        moreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Collapses the sheet as well as hiding it, so a later expand in onClickMore starts from the
     * collapsed state.
     */
    public final void hideMoreSheet() {
        moreLayout.setVisibility(View.GONE);
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void initPhotoPicker() {
        imagePicker = new ImagePicker(this);
        // onPick runs after the picker has stored imagePath, and it dispatches on pendingAction.
        // Codes with no branch here, such as 9 or -4, do nothing.
        imagePicker.setListener(new ImagePicker.PickListener() {
            @Override
            public void onPick() {
                Intent intent;
                // Action 2 opens ListPhotoActivity, which chooses up to 4 photos starting from the
                // picked one.
                if (pendingAction == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("IMAGE_PATH", imagePicker.imagePath);
                    bundle.putInt("KEY_CHOOSE", 1);
                    bundle.putInt("KEY_MAX_COUNT", 4);
                    DimenUtils.startActivity(context, ListPhotoActivity.class, bundle);
                } else if (pendingAction == 3) {
                    openFrameEditor(imagePicker.imagePath);
                } else if (pendingAction == 1) {
                    intent = new Intent(getApplicationContext(), SlimBodyActivity.class);
                    intent.putExtra("path", imagePicker.imagePath);
                    intent.putExtra("orientationImage", orientationImage);
                    startActivityForResult(intent, 404);
                } else if (pendingAction == 4) {
                    intent = new Intent(getApplicationContext(), SlimBodyActivity.class);
                    intent.putExtra("path", imagePicker.imagePath);
                    intent.putExtra("orientationImage", orientationImage);
                    intent.putExtra("HairColor", true);
                    startActivityForResult(intent, 404);
                } else if (pendingAction == -3) {
                    intent = new Intent(getApplicationContext(), CutActivity.class);
                    intent.putExtra("from", -3);
                    intent.putExtra("path", imagePicker.imagePath);
                    intent.putExtra("orientationImage", orientationImage);
                    // The shop extras are taken from selectedItem, which is then cleared so a
                    // later cut does not reuse them.
                    if (selectedItem != null) {
                        intent.putExtra("shop", true);
                        intent.putExtra("typeItem", selectedItem.getTopic());
                        intent.putExtra("package", selectedItem.getPackageName());
                        selectedItem = null;
                    } else {
                        intent.putExtra("shop", false);
                    }
                    startActivityForResult(intent, 404);
                }
                else if (pendingAction == 201) {
                    openColorSplash(imagePicker.imagePath, orientationImage);
                }
                else if (pendingAction == 202) {
                    openCut(imagePicker.imagePath, orientationImage);
                } else if (pendingAction == 203) {
                    openMotionEditor(imagePicker.imagePath, orientationImage);
                } else if (pendingAction == 205) {
                    // The collage screen expects one orientation per photo, so the single value is
                    // wrapped in an array.
                    int[] orientation = new int[]{orientationImage};
                    openCollage(imagePicker.imagePath, orientation);
                }
            }

            @Override
            public void onStart() {
                // Ads are paused while the picker is open and resumed in onEnd.
                helper.pause();
            }

            @Override
            public void onEnd() {
                helper.resume();
            }
        });
    }

    /**
     * Clears old selections, then marks the frame type -2 and launches action 3, which onPick
     * sends to openFrameEditor.
     */
    public void openMotionEdit() {
        resetPendingSelection();
        selectedFrameType = -2;
        ActionLauncher.launch(this, 409, 3);
    }

    public void openGallery()
    {
        DimenUtils.startActivity(context, GalleryActivity.class);
    }

    public void onCollage(View view) {
        this.openPicker(false, false, false);
    }

    /**
     * Results for actions 9 and -4 skip the picker: onActivityResult sends their URI to startCrop.
     */
    public void onCut(View view) {
        ActionLauncher.launch(this, 409, 9);
    }

    /**
     * Action 1 ends up in SlimBodyActivity through onPick.
     */
    public final void openBeauty() {
        PremiumUtil.checkPremium(this);
        ActionLauncher.launch(this, 409, 1);
    }

    public void onCutEdit(View view) {
        ActionLauncher.launch(this, 409, -3);
    }

    public void onClickCollection(View v) {
        ActionLauncher.openCollection(this);
    }

    public void onCutPhoto(View view) {
        ActionLauncher.launch(this, 409, -4);
    }

    public final void openStickerShop() {
        // The close callback removes the shop fragment with commitAllowingStateLoss, so it does
        // not throw if it runs after the state has been saved.
        DialogHelper.showShop(this, R.id.fml_main_sticker_shop_fragment, () -> {
            ShopFragment shopFragment = DialogHelper.findShopFragment(this);
            if (shopFragment != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(shopFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    public final void registerRemoveMaterialReceiver() {
        removeMaterialReceiver = new RemoveMaterialReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("remove-material-broadcastintent");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                removeMaterialReceiver, intentFilter);
    }

    public final void registerConnectivityReceiver() {
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Uses a plain commit, unlike the shop close path, so it relies on running before the activity
     * state is saved.
     */
    public final void closeBlurFragment() {
        BlurEraserFragment fragment = DialogHelper.findBlurFragment(this);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
    }

    public final void closeMotionFragment() {
        MotionEraserFragment fragment = DialogHelper.findMotionFragment(this);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Leaves selectedItem untouched; onStickerSelected sets that field just before calling this.
     */
    public final void resetPendingSelection() {
        selectedSticker = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
    }

    @Override
    public void onAdReady()
    {

    }

    /**
     * Stores the action before the chooser opens, so the result can be routed when it returns
     * under requestId.
     */
    public void pickImage(int requestId, int action) {
        pendingAction = action;
        AnalyticsLogger.logEvent(this, "Home-Frame");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestId);
        } catch (ActivityNotFoundException ignored)
        {
            // Shown when no app can handle ACTION_GET_CONTENT for images.
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    public final void startCrop(Uri uri) {
        // Crop into a temporary file in the app's private storage
        d.k.a.i_2 crop = d.k.a.i_2.a(uri, Uri.fromFile(getFileStreamPath("tmp191119")));
        d.k.a.i_2.a_2 options = new d.k.a.i_2.a_2();
        options.a(getResources().getColor(R.color.colorPrimaryDark));
        crop.a(options);
        crop.a(MainActivity.this);
    }

    /**
     * Binds right away only if the adapter has already handed over the ad row and nothing has been
     * bound yet.
     */
    public final void setNativeAd(AdItem nativeAd) {
        this.nativeAd = nativeAd;
        if (!adShown && adView != null) {
            bindAdView(adView);
        }
    }

    @Override
    public void onStickerSelected(StickerItem item, int pos) {
        // Stored before the launch so the -3 branch of onPick or openFrameEditor can add the shop
        // extras.
        selectedItem = item;
        resetPendingSelection();
        // "background" opens CutActivity through action -3, while "frame" and "sticker" go to the
        // frame editor through action 3. Any other non-type-1 item also goes to the frame editor,
        // with its package as the selected sticker and frame type -2.
        if (item.getTopic().equalsIgnoreCase("background")) {
            ActionLauncher.launch(this, 409, -3);
        } else if (item.getTopic().equalsIgnoreCase("frame")) {
            ActionLauncher.launch(this, 409, 3);
        } else if (item.getTopic().equalsIgnoreCase("sticker")) {
            ActionLauncher.launch(this, 409, 3);
        } else if (item.getType() != 1) {
            selectedSticker = item.getPackageName();
            selectedFrameType = -2;
            ActionLauncher.launch(this, 409, 3);
        }
    }

    /**
     * Request code 404 makes onActivityResult restore the long view if the gallery fragment is
     * visible when the editor returns.
     */
    public final void openCut(String imagePath, int orientationImage) {
        Intent intent = new Intent(getApplicationContext(), CutActivity.class);
        intent.putExtra("path", imagePath);
        intent.putExtra("orientationImage", orientationImage);
        startActivityForResult(intent, 404);
    }

    public void openCollage(String imagePath, int[] list_orientation) {
        Intent collageIntent = new Intent(this, CollageArtActivity.class);
        collageIntent.putExtra("selected_image_path", imagePath);
        collageIntent.putExtra("photo_orientation_list", list_orientation);
        collageIntent.putExtra("is_scrap_book", false);
        collageIntent.putExtra("is_shape", false);
        collageIntent.putExtra("wherefrom", CollageArtActivity.FROM_MAIN);
        startActivityForResult(collageIntent, 404);
    }

    public final void showPreview(List<StickerItem> site, int position, boolean isScale){
            DialogHelper.showPreviewFragment(fragmentHost, R.id.fml_preview_thumb_fragment, site, position, isScale
            );
    }

    /**
     * maxItems limits source positions, not matches. With a limit of 10 and 15 items, only indices
     * 0 to 9 are checked, so category matches from index 10 on are dropped.
     */
    public final void filterByType(List<StickerItem> source, List<StickerItem> target, List<StickerItem> preview, int category, int maxItems) {
        for (int i = 0; i < source.size(); i++) {
            if (i >= maxItems) {
                return;
            }
            if (source.get(i).getCategory() == category) {
                target.add(source.get(i));
                preview.add(source.get(i));
            }
        }
    }

    /**
     * The dialog cannot be cancelled. A forced dialog has no negative button and finishes the
     * activity after opening the store.
     */
    public final void showUpdateDialog(boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_app_title));
        builder.setMessage(getString(R.string.update_app_message));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, (dialog, which) -> {
            FileUtils.openStore(getPackageName(), MainActivity.this);
            dialog.cancel();
            if (forceUpdate) {
                finish();
            }
        });
        if (!forceUpdate) {
            builder.setNegativeButton(R.string.negative_dialog_button, (dialog, id) -> {

            });
        }
        builder.show();
    }

    public void openPicker(boolean interstitial, boolean launch, boolean mode) {
        ActionLauncher.launchPicker(this, interstitial, launch, mode);
    }

    /**
     * Offline, the no-network view replaces the loading GIF inside the loading container.
     */
    public final void setupHomeLoading() {
        homeLoadingView = findViewById(R.id.rlt_home_loading_list);
        homeLoadingView.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isConnected()) {
            noNetworkView.setVisibility(View.VISIBLE);
            loadingGif.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            loadingGif.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While the shop is open, the row is refreshed unless the item was type 1, and the item is
     * then marked type 2. The home list drops the entry by package name either way.
     */
    @Override
    public void onStickerChanged(StickerItem sticker, int position) {
        ShopFragment shopFragment = DialogHelper.findShopFragment(this);
        if (shopFragment != null) {
            if (sticker.getType() != 1) {
                shopFragment.refreshItem(position);
            }
            sticker.setType(2);
        }
        if (homeAdapter != null) {
            homeAdapter.removeMaterial(sticker.getPackageName());
        }
    }

    /**
     * Both permission hooks show the same explanation dialog.
     */
    public void requestPermission(PermissionRequest request)
    {
        buildPermissionDialog(request);
    }

    public void showPermissionDialog(PermissionRequest request)
    {
        buildPermissionDialog(request);
    }

    /**
     * The decoded bitmap is rotated by the EXIF orientation before editing; edits come back
     * through motionListener.
     */
    public final void openMotionEditor(String imagePath, int orientation) {
        Bitmap bitmap = FileUtils.rotateBitmap(BitmapFactory.decodeFile(imagePath), imagePath, orientation);
        imageProcessor.processMotion(bitmap, motionListener);
    }

    /**
     * The gallery fragment is configured and reloaded on every call. The default tab is selected
     * only when launch is false.
     */
    public void showGallery(boolean interstitial, boolean launch, boolean mode) {
        GalleryFragment galleryFragment = DialogHelper.openGalleryFragment(this, R.id.fml_main_gallery_fragment_container,
                true);
        galleryFragment.setInterstitial(interstitial);
        galleryFragment.setLaunch(launch);
        galleryFragment.setMode(mode);
        galleryFragment.reload();
        if (!launch) {
            galleryFragment.selectTab(GalleryFragment.DEFAULT_TAB);
        }
    }

    public final void hideHomeLoading() {
        this.homeLoadingView.setVisibility(View.GONE);
    }

    /**
     * Maps the action to a "from" code for CutActivity: 9 gives -5, -3 gives -3 and -4 gives -4.
     * Any other action returns without starting anything.
     */
    public final void handleCutResult(Intent data) {
        if (data != null) {
            Intent cutIntent = this.pendingAction == 9 ? new Intent(this.getApplicationContext(), CutActivity.class)
                    : (this.pendingAction == -3 ? new Intent(this.getApplicationContext(), CutActivity.class)
                    : (this.pendingAction == -4 ? new Intent(this.getApplicationContext(), CutActivity.class)
                    : null));
            if (cutIntent == null) {
                return;
            }
            int from = this.pendingAction != 9 ? (this.pendingAction != -3 ? (this.pendingAction != -4 ? 404 : -4) : -3) : -5;
            cutIntent.putExtra("from", from);
            startActivityForResult(cutIntent, 404);
        }
    }

    public final void bindAdView(View adView) {
        this.adView = adView;
        if (nativeAd != null && !adShown) {
            adShown = true;
            // The container is cast to UnifiedNativeAdView, so the ad row layout must have that
            // view type under tnaRoot.
            FrameLayout adContainer = (UnifiedNativeAdView)this.adView.findViewById(R.id.tnaRoot);
            RoundedImageView iconView = adContainer.findViewById(R.id.ad_app_icon);
            TextView headlineView = adContainer.findViewById(R.id.ad_headline);
            TextView bodyView = adContainer.findViewById(R.id.ad_body);
            ImageView imvCoverView = adContainer.findViewById(R.id.imvCover);
            Button callToActionView = adContainer.findViewById(R.id.ad_call_to_action);
            TextView advertiserView = adContainer.findViewById(R.id.advertiserView);
            advertiserView.setText(nativeAd.getDescription());
            iconView.postInvalidate();
            Picasso.with( this )
                    .load( nativeAd.getIconUrl())
                    .into( iconView );
            Picasso.with( this )
                    .load( nativeAd.getCoverUrl())
                    .into( imvCoverView );
            headlineView.setText(nativeAd.getHeadline());
            bodyView.setText(nativeAd.getDescription());
            callToActionView.setText(nativeAd.getCallToAction());
            // Cover spans the screen width minus margins at a 16:9 ratio
            int width = (getResources().getDisplayMetrics().widthPixels - (int) getResources().getDimension(R.dimen.dimen_5x));
            int height = (int) (width * 9.0f / 16.0f);
            imvCoverView.getLayoutParams().height = height;
            imvCoverView.requestLayout();
            // Clicking opens the store page only when the advertised app is not installed.
            adContainer.setOnClickListener(v -> {
                if(!FileUtils.isAppInstalled(nativeAd.getPackageName()))
                    FileUtils.openStore(nativeAd.getPackageName(), MainActivity.this);
                });
        }
    }

    /**
     * The dialog cannot be dismissed, so the user must either proceed with or cancel the
     * permission request.
     */
    public final void buildPermissionDialog(final PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                request.proceed();
            }
        });
        builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                request.cancel();
            }
        });
        builder.setTitle(R.string.permission_education_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_education_message);
        builder.show();
    }

    public void openFrameEditor(String imagePath) {
        // The maximum image size comes from FileUtils.calcMaxSize with 1500 as its base value.
        int maxSize = FileUtils.calcMaxSize(this, 1, 1500.0F);
        Intent intent = new Intent(this.getApplicationContext(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", imagePath);
        intent.putExtra("MAX_SIZE", maxSize);
        intent.putExtra("orientationImage", orientationImage);
        // The "selectedSticker" extra is written in order of priority: a default based on
        // StickerCache.current, then any chosen sticker, then the hideFrame override to "sticker".
        if (StickerCache.current != null) {
            intent.putExtra("selectedSticker", "_default_overlay");
        } else {
            intent.putExtra("selectedSticker", "sticker");
        }

        if (selectedSticker != null) {
            intent.putExtra("selectedSticker", selectedSticker);
            intent.putExtra("selectedStickerPos", selectedStickerPos);
        }
        if (hideFrame) {
            intent.putExtra("hideFrame", true);
            intent.putExtra("selectedSticker", "sticker");
        }
        if (selectedItem != null) {
            intent.putExtra("shop", true);
            intent.putExtra("typeItem", selectedItem.getTopic());
            intent.putExtra("package", selectedItem.getPackageName());
        } else {
            intent.putExtra("shop", false);
        }

        intent.putExtra("selectedFrameType", selectedFrameType);
        // The cache is prepared before the editor starts.
        FileUtils.prepareCache(MainActivity.this);
        startActivityForResult(intent, 404);
        // Selection state is cleared after launch so the next pick starts fresh; hideFrame is not
        // reset here.
        selectedSticker = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
        selectedItem = null;
    }

    /**
     * Same decode-and-rotate step as the motion editor; the result comes back through
     * colorSplashListener.
     */
    public final void openColorSplash(String imagePath, int orientation) {
        Bitmap bitmap = FileUtils.rotateBitmap(BitmapFactory.decodeFile(imagePath), imagePath, orientation);
        imageProcessor.process("colorSplash", bitmap, colorSplashListener);
    }

    public void openCamera(int requestId)
    {
        try {
            AnalyticsLogger.logEvent(this, "Home-Camera");
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File cameraFile;
            // On API 24 and above the capture URI points to an app temp file and read permission
            // is granted. Older versions write to the root of external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The 509 branch of onActivityResult rebuilds this same file name to find the
                // photo, so the two must match.
                cameraFile = FileUtils.createTempFile("tmppic141218.jpg", MainActivity.this, "", "");
            } else {
                cameraFile = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
            }
            Uri mCapturedImageURI = FileUtils.getUriForFile(this, cameraFile, false);
            // The camera writes the full image to this URI instead of returning it in the result
            // intent.
            i.putExtra(MediaStore.EXTRA_OUTPUT,mCapturedImageURI);
            startActivityForResult(i, requestId);
        } catch (ActivityNotFoundException ignored)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.no_camera), Toast.LENGTH_LONG).show();
        }
    }

    public void internalCollage(View view) {
        hideMoreSheet();
        openPicker(false, false, false);
    }

    public void internalHairColor(View view) {
        hideMoreSheet();
        // Action 4 opens SlimBodyActivity with the HairColor flag.
        ActionLauncher.launch(this, 409, 4);
    }


    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs only once the network is back; offline broadcasts are ignored.
            if (NetworkUtils.isConnected()) {
                new ConnectivityChecker(getApplicationContext()).check();
                unregisterReceiver(connectivityReceiver);
                // Already unregistered, so onDestroy must not unregister it again
                connectivityReceiver = null;
                Toast.makeText(context, "Waiting for data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface ActionListener {
        void onAction();
    }

    public BlurEraserFragment.EditCallback colorSplashListener = new BlurEraserFragment.EditCallback() {
        @Override
        public void onSave(Bitmap bitmap) {
            // The edited bitmap is handed to imageProcessor under the "blur_fragment" tag with
            // code 204.
            imageProcessor.processResult(bitmap, "blur_fragment",204);
        }

        @Override
        public void onBack(boolean hasChanges) {
            // Unsaved changes need a discard confirmation before the fragment closes; both paths
            // refresh the long view.
            if (hasChanges) {
                ConfirmDialog.show(MainActivity.this, null, getString(R.string.discard_unsave_change)
                        , getString(R.string.discard), true, true, (dialog, which) -> {
                    closeBlurFragment();
                    ActivityHelper.forceRefreshLongView(MainActivity.this);
                });
            } else {
                closeBlurFragment();
                ActivityHelper.forceRefreshLongView(MainActivity.this);
            }
        }
    };

    public MotionEraserFragment.EditListener motionListener = new MotionEraserFragment.EditListener() {
        @Override
        public void onBitmapApplied(Bitmap bitmap) {
            // Same hand-off as the colour-splash editor, but with the "motion_fragment" tag.
            imageProcessor.processResult(bitmap, "motion_fragment",204);
        }

        @Override
        public void onEditDone(boolean hasChanges) {
            if (hasChanges) {
                ConfirmDialog.show(MainActivity.this, null, getString(R.string.discard_unsave_change)
                        , getString(R.string.discard), true, true, (dialog, which) -> {
                    closeMotionFragment();
                    ActivityHelper.forceRefreshLongView(MainActivity.this);
                });
            } else {
                closeMotionFragment();
                ActivityHelper.forceRefreshLongView(MainActivity.this);
            }
        }
    };

    /**
     * True for 2000 ms after the first back press on the bare home screen.
     */
    public boolean exitArmed = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results under 509 are left out, because their image is in the file passed as
        // EXTRA_OUTPUT and not in data.
        if ((resultCode == Activity.RESULT_OK) && (requestCode != 509) && (data != null) && (data.getData() != null)) {
            String path = UriUtils.getPathFromUri(this, data.getData());
            try {
                orientationImage = FileUtils.getExifOrientation(path);
            } catch (IOException e) {
                e.printStackTrace();
                orientationImage = 0;
            }
        }
        // The picker is rebuilt if it is missing, since the 409 and 509 branches use it.
        if (imagePicker == null) {
            initPhotoPicker();
        }
        if (requestCode == d.k.a.i_2.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) handleCutResult(data);
        }
        else if (requestCode == 409) {
            if (resultCode == Activity.RESULT_OK) {
                // Actions 9 and -4 send the picked URI to cropping; every other action lets the
                // picker resolve the path and call onPick.
                if (pendingAction == 9 || pendingAction == -4) {
                    startCrop(data.getData());
                } else {
                    imagePicker.handleResult(data, 0);
                }
            }
        } else if (requestCode == 509) {
            if (resultCode == Activity.RESULT_OK) {
                File cameraFile;
                // Rebuilds the same path openCamera used for EXTRA_OUTPUT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraFile = FileUtils.createTempFile("tmppic141218.jpg", MainActivity.this, "", "");
                } else {
                    cameraFile = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
                }
                Uri imageUriTemp = FileUtils.getUriForFile(this, cameraFile, true);
                try {
                    orientationImage = FileUtils.getExifOrientation(cameraFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    orientationImage = 0;
                }
                imagePicker.imagePath = imageUriTemp.getPath();
                if (imagePicker.imagePath != null) {
                    File file = new File(imagePicker.imagePath);
                    // The compressed bitmap is only a check that the image decodes; the editor
                    // still gets the file path.
                    Bitmap bitmap = ImageCompressor.compress(file, FileUtils.calcMaxSize(this,1, 1500.0F));
                    if (bitmap != null) {
                        openFrameEditor(imagePicker.imagePath);
                    }
                }
            }
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            CameraState.current = CameraState.READY;
        }
        ActivityHelper.forceRefreshLongView(this);
        // Editors started with 404 return here, and the long view is restored if the gallery
        // fragment is visible.
        if (requestCode == 404) {
            Fragment fragment = DialogHelper.findGalleryFragment(this);
            if (fragment != null && fragment.isVisible()) {
                ActivityHelper.restoreLongView(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        GalleryFragment galleryFragment = DialogHelper.findGalleryFragment(this);
        ShopFragment shopFragment = DialogHelper.findShopFragment(this);
        BuyPremiumFragment premiumFragment = DialogHelper.findBuyPremiumFragment(this);
        PreviewFragment previewFragment = DialogHelper.findPreviewFragment(this);
        MotionEraserFragment motionFragment = DialogHelper.findMotionFragment(this);
        BlurEraserFragment blurFragment = DialogHelper.findBlurFragment(this);
        DownloadedMaterialFragment downloadedFragment = DialogHelper.findDownloadedFragment(this);


        // Back closes the first visible overlay in this fixed order: downloaded, gallery, shop,
        // premium, preview, motion, then blur.
        if (downloadedFragment != null && downloadedFragment.isVisible()) {
            downloadedFragment.closeFragment();
        } else if (galleryFragment != null && galleryFragment.isVisible()) {
            galleryFragment.closeGallery();
        } else if (shopFragment != null && shopFragment.isVisible()) {
            selectedItem = null;
            shopFragment.handleBack();
        } else if (premiumFragment != null && premiumFragment.isVisible()) {
            premiumFragment.dismissDialog();
        } else if (previewFragment != null && previewFragment.isVisible()) {
            previewFragment.handleBack();
        } else if (motionFragment != null && motionFragment.isVisible()) {
            motionFragment.finishEditing();
        } else if (blurFragment != null && blurFragment.isVisible()) {
            blurFragment.notifyCallback();
        } else {
            // With no overlay, an expanded sheet is collapsed first; only then does the
            // double-press exit check apply.
            if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return;
            }
            if (exitArmed) {
                super.onBackPressed();
                return;
            }
            // A second back press within two seconds exits
            exitArmed = true;
            DimenUtils.showToast(context, R.string.please_click_back_to_exit);
            // Disarms the exit after 2000 ms, so a slower second press shows the toast again.
            new Handler().postDelayed(() -> exitArmed = false, 2000);
        }
    }

    public void onBeautyClick(View v) {
        openBeauty();
    }

    public void onCamera(View view) {
        // Captures go through the 509 branch of onActivityResult straight to openFrameEditor with
        // frame type -2.
        selectedFrameType = -2;
        openCamera(509);
    }

    public void onCart(View view) {
        FileUtils.openStore(this.getPackageName(), this);
    }

    public void onClickMore(View view) {
        // Makes the sheet visible before expanding it, because hideMoreSheet sets it to GONE.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            moreLayout.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void onCutBottomSheetHome(View view) {
        // Action -3 opens CutActivity through onPick.
        onCutEdit(view);
        hideMoreSheet();
    }

    public void onCutToShare(View view) {
        // Action 202 leads to openCut through onPick.
        ActionLauncher.launch(this, 409, 202);
        hideMoreSheet();
    }

    @Override
    public void onDestroy() {
        // processReceiver is only non-null in mode -1.
        if (processReceiver != null) {
            unregisterReceiver(processReceiver);
        }
        // Null either when the device was online at start or when the receiver already
        // unregistered itself.
        if (this.connectivityReceiver != null) {
            unregisterReceiver(this.connectivityReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeMaterialReceiver);
        super.onDestroy();
    }

    public void onGoToMotionInEdit(View v) {
        openMotionEdit();
    }

    public void onMotionBottomSheetHome(View view) {
        // Action 203 leads to openMotionEditor through onPick.
        ActionLauncher.launch(this, 409, 203);
        hideMoreSheet();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents with editMore set reopen the frame editor, using the given image path and
        // frame type -2.
        if (intent != null && intent.getBooleanExtra("editMore", false)) {
            String imagePath = intent.getStringExtra("imagePath");
            resetPendingSelection();
            selectedFrameType = -2;
            try {
                // If reading EXIF throws, the editor is not opened.
                orientationImage = FileUtils.getExifOrientation(imagePath);
                openFrameEditor(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void onPhoto(View view) {
        this.openMotionEdit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to ActionLauncher, which handles the pending launch.
        ActionLauncher.handlePermission(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onSplashHome(View view) {
        // Action 201 leads to openColorSplash through onPick.
        ActionLauncher.launch(this, 409, 201);
        hideMoreSheet();
    }

    public void onStickerShop(View view) {
        this.openStickerShop();
    }


    @Override
    public ActivityState.Type getActivityType() {
        return ActivityState.Type.NONE;
    }


    public class RemoveMaterialReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver removes the home list entry whose package matches the
            // "packageNameSticker" extra.
            if (intent.getAction().equals("remove-material-broadcastintent")) {
                String packageNameSticker = intent.getStringExtra("packageNameSticker");
                if (homeAdapter != null) {
                    homeAdapter.removeMaterial(packageNameSticker);
                }
            }
        }
    }
}
