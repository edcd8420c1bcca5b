/*
 * Shows a shop of downloadable editor materials: a topic strip, a search box and a paged list
 * built from the shared AppData catalog, with native ads inserted at fixed slots and one
 * promotional ad fetched from ApiService. onCreate must run before onCreateView, because the view
 * code uses hostActivity for sizing and adapters. setSectionType, when called before the view is
 * created, preselects a topic; loadSelectedTopic then locks the topic strip and clears the static
 * canLoadItems flag that the ad callbacks check. Ad callbacks, the scroll listener and the adapter
 * callbacks all share the counters and views held in this fragment's public fields.
 */
package app.editor.blur;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import beautyroom.light.spiral.photo.editor2.R;

import com.garreza.photo.custom.NestedScrollViewClickFixed;
import com.garreza.photo.widgets.textview.TextViewProximaRegular;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedImageView;

import app.ads.core.nativead.loader.AdLoader;
import app.ads.core.nativead.loader.AdRequestBuilder;
import app.ads.core.nativead.loader.LoadCallback;
import app.editor.blur.adapter.ShopMaterialAdapter;
import app.editor.blur.adapter.TopicAdapter;
import core.photo.app.api.ApiService;
import core.photo.app.helper.DialogHelper;
import core.photo.app.helper.ShopConfig;
import core.photo.app.model.AdItem;
import core.photo.app.model.AdResponse;
import core.photo.app.model.MaterialWrapper;
import app.editor.blur.ui.decoration.GridSpacingDecoration;
import core.photo.app.store.item.EditorCallback;
import core.photo.app.store.item.StickerItem;
import core.photo.app.utils.AdsInitializer;
import core.photo.app.utils.AppData;
import app.editor.blur.util.DebugLog;
import core.photo.app.utils.DimenUtils;
import core.photo.app.utils.FileUtils;
import core.photo.app.utils.NetworkUtils;
import core.photo.app.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the shop screen; the static helpers near the end of the class give outside code direct
 * access to its fields.
 */
public class ShopFragment extends Fragment {

    /**
     * Static, so every instance shares it. onCreate sets it to true and loadSelectedTopic clears it
     * when a section is given. While it is false, a successful ad load returns before it is
     * counted in completedRequests.
     */
    public static boolean canLoadItems = true;
    /**
     * Built by createMaterialAdapter, and only when the device is online, so every callback that
     * uses it checks it for null first.
     */
    public ShopMaterialAdapter materialAdapter;
    public EditText searchInput;
    public RecyclerView topicList;
    public RecyclerView shopList;
    public RecyclerView downloadedList;
    public EditorCallback materialListener;
    public CloseListener closeListener;
    public FragmentActivity hostActivity;
    public View adView;
    /**
     * Promotional ad from fetchAdData; it is drawn into adView by bindNativeAd.
     */
    public AdItem pendingAd;
    /**
     * Guards bindNativeAd so the promotional ad is bound once; onResetSelected sets it back to
     * false so the next ad view can be bound again.
     */
    public boolean adShown = false;
    public LinearLayout noConnectionView;
    public ArrayList<String> topicNames;
    public TopicAdapter topicAdapter;
    /**
     * Empty means no preselected topic; setSectionType fills it, and onCreateView reads it to hide
     * the download button and pass it to loadSelectedTopic.
     */
    public String selectedSection = "";
    public NestedScrollViewClickFixed scrollView;
    public ProgressBar loadingBar;
    public LinearLayout noDataView;
    /**
     * Ad slot positions in the order they were requested; onLoaded picks from this list by how
     * many requests have completed so far.
     */
    public List<Integer> positions;
    /**
     * Starts at 1 and goes up with each loaded ad, so only the second loaded ad gets type 32 and
     * the others get type 4.
     */
    public int listType;
    /**
     * completedRequests counts ad callbacks that have finished and totalRequests counts requests
     * sent; ads are inserted into the list only once the first reaches the second.
     */
    public int completedRequests = 0;
    public int totalRequests = 0;
    /**
     * Number of ads loaded, passed to the adapter's setAdCount; createMaterialAdapter does not set
     * it back to zero.
     */
    public int loadedCount;
    public View downloadButton;

    public ShopFragment() {
    }

    /**
     * Does nothing without a shop config or with an empty ads key, so no request is made in those
     * cases.
     */
    public void fetchAdData() {
        if (AppData.shopConfig == null ||
                TextUtils.isEmpty(AppData.shopConfig.getAdsKey()))
            return;
        ApiService.fetchAds(new Callback<AdResponse>() {
            @Override
            public void onFailure(Call<AdResponse> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                AdResponse body = response.body();
                if (body == null) return;
                ArrayList<AdItem> adItems = body.getAds();
                if (adItems == null) return;
                String currPackage = getHostActivity(ShopFragment.this).getApplicationContext().getPackageName();
                // With one ad it is shown as is; with two, the one whose package equals this app's
                // package is skipped and the other is used; any other count shows nothing.
                if (adItems.size() == 1) {
                    showAdData(ShopFragment.this, adItems.get(0));
                } else if (adItems.size() == 2) {
                    if (adItems.get(0).getPackageName().equalsIgnoreCase(currPackage)) {
                        showAdData(ShopFragment.this, adItems.get(1));
                    } else {
                        showAdData(ShopFragment.this, adItems.get(0));
                    }
                }
            }
        }, AppData.shopConfig.getAdsKey());
    }

    /**
     * Filters the shared catalog down to items whose type equals 2; a missing catalog or item list
     * gives an empty list, not null.
     */
    public final List<StickerItem> getPremiumMaterials() {
        List<StickerItem> premiumMaterials = new ArrayList<>();
        if (AppData.assetCatalog == null) return premiumMaterials;
        if (AppData.assetCatalog.getItems() == null) return premiumMaterials;
        for (StickerItem materialItem : AppData.assetCatalog.getItems()) {
            if (materialItem.getType() == 2) {
                premiumMaterials.add(materialItem);
            }
        }
        return premiumMaterials;
    }

    /**
     * Copies the catalog's items into a new list, so adapters can change their list without
     * touching the catalog; a missing catalog gives an empty list.
     */
    public final List<StickerItem> getAllMaterials() {
        List<StickerItem> allMaterials = new ArrayList<>();
        if (AppData.assetCatalog == null) return allMaterials;
        if (AppData.assetCatalog.getItems() == null) return allMaterials;
        for (StickerItem materialItem : AppData.assetCatalog.getItems()) {
            allMaterials.add(materialItem);
        }
        return allMaterials;
    }

    /**
     * Returns true after removing this fragment. When a preview fragment is visible, its own
     * handleBack runs instead and false is returned, and the shop stays.
     */
    public boolean handleBack() {
        // The keyboard is hidden before either branch, so it closes even when only the preview
        // handles the back press.
        FileUtils.hideKeyboard(hostActivity);
        PreviewFragment previewFragment = DialogHelper.findPreviewFragment(getActivity());
        if (previewFragment == null || !previewFragment.isVisible()) {
            FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, at the cost of not being restored.
            transaction.commitAllowingStateLoss();
            return true;
        }
        previewFragment.handleBack();
        return false;
    }

    /**
     * Opens the downloaded-materials screen in the shop container; the callback removes that
     * screen again if it is still attached.
     */
    public void openStickerShop() {
        DialogHelper.openMyMaterials(hostActivity, R.id.fml_main_sticker_shop_fragment, () -> {
            DownloadedMaterialFragment downloadedMaterialFragment = DialogHelper.findDownloadedFragment(hostActivity);
            if (downloadedMaterialFragment != null) {
                FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
                transaction.remove(downloadedMaterialFragment);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Each change in the search text filters the material adapter again; the search key only hides
     * the keyboard, because filtering has already run while typing.
     */
    public final void setupSearch() {
        searchInput.clearFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
                ShopFragment.getMaterialAdapter(ShopFragment.this).getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FileUtils.hideKeyboard(getHostActivity(ShopFragment.this));
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_shop, container, false);
        noConnectionView = rootView.findViewById(R.id.viewNoConnected);
        scrollView = rootView.findViewById(R.id.nestedScrollView);
        loadingBar = rootView.findViewById(R.id.progressLoading);
        noDataView = rootView.findViewById(R.id.viewNoneData);
        // Sizes the empty and offline placeholders to the full screen width and to the screen
        // height minus 156 dp. For example, at 2 px per dp on a 1920 px tall screen this gives
        // 1920 − 312 = 1608 px.
        int height = ScreenUtils.screenHeight - DimenUtils.dpToPx(hostActivity, 52 * 3);
        noDataView.getLayoutParams().width = ScreenUtils.screenWidth;
        noDataView.getLayoutParams().height = height;
        noDataView.requestLayout();
        noConnectionView.getLayoutParams().width = ScreenUtils.screenWidth;
        noConnectionView.getLayoutParams().height = height;
        noConnectionView.requestLayout();
        searchInput = rootView.findViewById(R.id.edt_sticker_shop_search);
        topicList = rootView.findViewById(R.id.rcvTopicMaterial);
        downloadedList = rootView.findViewById(R.id.rcv_shop_downloaded_list);
        shopList = rootView.findViewById(R.id.rcvShopMaterial);
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        tvTitle.setText("Materials Shop");
        // Nested scrolling is turned off on the lists so that the outer NestedScrollView scrolls
        // the whole page and its bottom check drives paging.
        ViewCompat.setNestedScrollingEnabled(rootView.findViewById(R.id.rcvTopicMaterial), false);
        ViewCompat.setNestedScrollingEnabled(shopList, false);
        ViewCompat.setNestedScrollingEnabled(rootView.findViewById(R.id.rcv_shop_premium_list), false);
        ViewCompat.setNestedScrollingEnabled(rootView.findViewById(R.id.rcv_shop_downloaded_list), false);
        downloadButton = rootView.findViewById(R.id.buttonDownload);
        // A topic chosen through setSectionType hides the download button, so a preselected topic
        // view cannot open the downloaded-materials screen.
        if (!selectedSection.equals("")) {
            downloadButton.setVisibility(View.INVISIBLE);
        }
        // If hostActivity is missing, it is fetched again and only a toast is shown; the
        // downloaded-materials screen opens on a later tap once hostActivity is set.
        downloadButton.setOnClickListener((View v) -> {
            if (hostActivity != null) {
                openStickerShop();
            } else {
                hostActivity = getActivity();
                if (hostActivity != null)
                    Toast.makeText(hostActivity, getString(R.string.cannot_open_my_materials), Toast.LENGTH_SHORT).show();
            }
        });
        // The empty set stays when the catalog has no topic names, which leaves topicNames empty
        // and hides the topic strip below.
        Set<String> sections = new LinkedHashSet<>();

        if (AppData.assetCatalog != null && AppData.assetCatalog.getTopicNames() != null) {
            sections = AppData.assetCatalog.getTopicNames();
        }

        topicNames = new ArrayList<>(sections);

        topicAdapter = new TopicAdapter(hostActivity, topicNames, new TopicAdapter.TopicAdapterListener() {
            @Override
            public void onTopicsSelected(ArrayList<String> topicItems, int position) {
                if (materialAdapter != null) {
                    materialAdapter.filterByTopics(topicItems);
                }
            }

            @Override
            public void onResetSelected() {
                if (materialAdapter != null) {
                    adShown = false;
                    materialAdapter.resetFilter();
                }
            }
        });
        // With zero or one topic there is nothing to choose between, so the strip is hidden.
        if (topicNames.size() <= 1) {
            topicList.setVisibility(View.GONE);
        }
        topicList.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        topicList.addItemDecoration(new GridSpacingDecoration(DimenUtils.dpToPx(hostActivity, 8.0F), 1));

        // Offline, no material adapter is created, fetchAdData is not called and the offline
        // placeholder shows, so materialAdapter stays null.
        if (NetworkUtils.isConnected()) {
            topicList.setAdapter(topicAdapter);

            materialAdapter = createMaterialAdapter(shopList, hostActivity, getAllMaterials());
            shopList.setAdapter(materialAdapter);
            fetchAdData();
            // This runs after createMaterialAdapter has started its ad requests, so any of those
            // whose success arrives after this point meets canLoadItems set to false.
            loadSelectedTopic(selectedSection);
            // Being online without a loaded shop config is treated like being offline: the offline
            // placeholder shows and search is not set up.
            if (AppData.shopConfig != null) {
                noConnectionView.setVisibility(View.GONE);
                setupSearch();
            } else {
                noConnectionView.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);
            }
        } else {
            noConnectionView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
        }


        View btnBack = rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button does nothing unless setCloseListener was called; unlike
                // handleBack, it does not remove the fragment itself.
                if (closeListener != null) {
                    FileUtils.hideKeyboard(hostActivity);
                    closeListener.onClose();
                }
            }
        });

        // The list with id rcv_shop_downloaded_list is hidden when the catalog has no items of
        // type 2.
        List<StickerItem> premiumMaterials = getPremiumMaterials();
        if (premiumMaterials.size() <= 0)
            downloadedList.setVisibility(View.GONE);
        return rootView;
    }

    public final ShopMaterialAdapter createMaterialAdapter(RecyclerView recyclerView,
                                                        final Context mContext,
                                                        List<StickerItem> materialItems) {
        // The list cannot scroll itself; it lays out all its rows and the outer scroll view moves
        // them.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives both this copy and the original list of items.
        List<StickerItem> addedItems = new ArrayList<>();
        addedItems.addAll(materialItems);

        // Counters and slot positions are reset for each new adapter, and the ad lists below are
        // new for each call, so results from an earlier adapter's requests go into lists the new
        // adapter does not get.
        completedRequests = 0;
        totalRequests = 0;
        positions = new ArrayList<>();
        listType = 1;
        final List<Integer> loadedPositions = new ArrayList<>();
        final List<StickerItem> loadedItems = new ArrayList<>();
        // For example, with a first position of 2, an interval of 5 and 40 items, lastPosition is
        // capped at 15 and slots 2, 7 and 12 are requested, giving totalRequests 3.
        int lastPosition = materialItems.size();
        if (lastPosition > ShopConfig.getAdInterval() * 3)
            lastPosition = ShopConfig.getAdInterval() * 3;
        // one native ad request per ad slot, at most three slots
        for (int i = ShopConfig.getFirstAdPosition(); i < lastPosition; i = i + ShopConfig.getAdInterval()) {
            positions.add(i);
            totalRequests ++;
            AdLoader.load(hostActivity,
                    AdRequestBuilder.getInstance().build(hostActivity),
                    new LoadCallback() {
                        @Override
                        public void onFailed() {
                            // A failure still counts as completed, so when the last request fails,
                            // the ads that did load are still inserted.
                            completedRequests ++;
                            if (completedRequests >= totalRequests) {
                                if (materialAdapter != null) {
                                    materialAdapter.setAdCount(loadedCount);
                                    materialAdapter.insertAds(loadedItems, loadedPositions);
                                }
                            }
                        }

                        @Override
                        public void onLoaded(Object adData) {
                            if (!canLoadItems) {
                                DebugLog.log("shoploghhhh", "onLoaded Fail: ");
                                return;
                            }
                            completedRequests ++;
                            if (adData != null) {
                                // The ad is wrapped as a list item; a null adData counts as
                                // completed but adds no item and takes no slot.
                                StickerItem newItem = new MaterialWrapper(adData);
                                newItem.setType(listType == 2 ? 32 : 4);
                                loadedItems.add(newItem);
                                // The slot comes from the count of completed requests, so slots
                                // are filled in the order responses arrive. For example, if two of
                                // three requests fail first, a single ad that loads last is placed
                                // at positions.get(2).
                                loadedPositions.add(positions.get(completedRequests - 1));
                                listType ++;
                                loadedCount ++;
                            }
                            // Ads go into the adapter only once, when the last outstanding request
                            // finishes, together with the final ad count.
                            if (completedRequests >= totalRequests) {

                                if (materialAdapter != null) {
                                    materialAdapter.setAdCount(loadedCount);
                                    materialAdapter.insertAds(loadedItems, loadedPositions);
                                }
                            }
                        }
                    });
        }

        ShopMaterialAdapter.MaterialClickListener itemClickListener =
                new ShopMaterialAdapter.MaterialClickListener() {
                    @Override
                    public void onItemClick(StickerItem item, java.util.List<StickerItem> items, int position) {

                        if (null != hostActivity)
                            FileUtils.hideKeyboard(hostActivity);
                        // Items of type 1 open the preview over the whole list at the tapped
                        // position; any other type goes straight to the editor callback, if the
                        // activity provides one.
                        if (item.getType() == 1) {
                            openPreview(ShopFragment.this, items, position, false);
                        } else {
                            if (materialListener != null) {
                                materialListener.onStickerSelected(item, position);
                            }
                        }
                    }
                };
        // The adapter keeps the loading bar and layout manager; it is stored in materialAdapter
        // here as well as returned.
        materialAdapter = new ShopMaterialAdapter(loadingBar, layoutManager, null, getActivity(), addedItems, materialItems, getContext(), itemClickListener);
        materialAdapter.setDataStateListener(new ShopMaterialAdapter.MaterialScrollListener() {
            @Override
            public void onDataShown() {

                if (noDataView != null)
                    noDataView.setVisibility(View.GONE);
                if (scrollView != null) {
                    scrollView.setScrollingEnabled(true);
                }
            }

            @Override
            public void onDataEmpty() {
                if (noDataView != null)
                    noDataView.setVisibility(View.VISIBLE);
                if (scrollView != null) {
                    scrollView.setScrollingEnabled(false);
                }
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollViewClickFixed.ScrollChangeListener() {
            @Override
            public void onScrollChanged(NestedScrollViewClickFixed v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // on scroll change we are checking when users scroll as bottom.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // show the loading row, then load the next page after a short delay
                    if (materialAdapter != null && materialAdapter.canLoadMore()) {
                        android.util.Log.d("shoplog", "onScrollChange: ");
                        // The loading row appears at once and the next page is asked for one
                        // second later. For example, with 20 rows shown and a page size of 10,
                        // loadMore receives 30.
                        materialAdapter.showLoadMore();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(
                                () -> {
                                    int dataSize = materialAdapter.getShownCount();
                                    dataSize += materialAdapter.getPageSize();
                                    materialAdapter.loadMore(dataSize);
                                }, 1 * 1000);

                    }

                }

            }
        });

        // Each ad view the adapter creates is handed to bindNativeAd, which draws the promotional
        // ad into it if one is waiting.
        materialAdapter.setAdViewListener(new ShopMaterialAdapter.MaterialViewListener() {
            @Override
            public void onAdViewCreated(View view) {
                showAdView(ShopFragment.this, view);
            }
        });


        return materialAdapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement EditorCallback leaves materialListener null, and taps on
        // items other than type 1 then do nothing.
        try {
            materialListener = (EditorCallback) context;
        } catch (ClassCastException e) {
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * The view is stored even when nothing is bound yet, so setPendingAd can bind it later; the ad
     * is bound only once until adShown is reset.
     */
    public final void bindNativeAd(View view) {
        adView = view;
        if (pendingAd == null || adShown) {
            return;
        }
        adShown = true;
        UnifiedNativeAdView adViewLayout = adView.findViewById(R.id.tnaRoot);
        RoundedImageView appIcon = adViewLayout.findViewById(R.id.ad_app_icon);
        CardView bgTransparent = adViewLayout.findViewById(R.id.backgroundTransparent);
        TextView headline = adViewLayout.findViewById(R.id.ad_headline);
        TextView body = adViewLayout.findViewById(R.id.ad_body);
        ImageView cover = adViewLayout.findViewById(R.id.imvCover);
        Button callToAction = adViewLayout.findViewById(R.id.ad_call_to_action);
        TextViewProximaRegular advertiserView = adViewLayout.findViewById(R.id.advertiserView);
        advertiserView.setText(pendingAd.getDescription());
        appIcon.postInvalidate();
        Picasso.with(hostActivity).load(pendingAd.getIconUrl()).into(appIcon);
        Picasso.with(hostActivity).load(pendingAd.getCoverUrl()).into(cover);
        headline.setText(pendingAd.getHeadline());
        body.setText(pendingAd.getDescription());
        callToAction.setText(pendingAd.getCallToAction());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int padding = (int) getResources().getDimension(R.dimen.dimen_5x);
        // The cover and its transparent overlay get a 16:9 height based on the screen width minus
        // a padding dimension. For example, a width of 1080 px and padding of 40 px gives 1040 × 9
        // / 16 = 585 px.
        int adMediaHeight = (int)((widthPixels - padding) * 9F / 16F);
        cover.getLayoutParams().height = adMediaHeight;
        cover.requestLayout();
        // The cover, the overlay and the action button all open the store page for the ad's
        // package, and do nothing when that package name is empty.
        cover.setOnClickListener(v -> {
            if (FileUtils.isEmpty(pendingAd.getPackageName())) return;
            FileUtils.openStore(pendingAd.getPackageName(), hostActivity);
        });
        bgTransparent.getLayoutParams().height = adMediaHeight;
        bgTransparent.requestLayout();
        bgTransparent.setOnClickListener(v -> {
            if (FileUtils.isEmpty(pendingAd.getPackageName())) return;
            FileUtils.openStore(pendingAd.getPackageName(), hostActivity);
        });
        callToAction.setOnClickListener(v -> {
            if (FileUtils.isEmpty(pendingAd.getPackageName())) return;
            FileUtils.openStore(pendingAd.getPackageName(), hostActivity);
        });
    }

    /**
     * Together with bindNativeAd this makes the order irrelevant: whichever of the ad data and the
     * ad view arrives second does the binding.
     */
    public final void setPendingAd(AdItem adItem) {
        pendingAd = adItem;
        if (pendingAd != null && !adShown && adView != null) {
            bindNativeAd(adView);
        }
    }

    public final void openPreviewFragment(List<StickerItem> items,
                                          int currentPos,
                                          boolean isReShow) {
        DialogHelper.showPreviewFragment(hostActivity,
                R.id.fml_preview_thumb_fragment,
                items,
                currentPos,
                isReShow);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostActivity is taken here, before onCreateView uses it; canLoadItems is set back to
        // true because it is static and may have been cleared by an earlier instance.
        hostActivity = getActivity();
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        canLoadItems = true;
        new AdsInitializer(hostActivity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public final void loadSelectedTopic(String selectedSection) {
        // An empty section returns before canLoadItems is touched, so ad results keep counting.
        if (TextUtils.isEmpty(selectedSection)) return;
        canLoadItems = false;
        if (topicAdapter != null) {
            final int position = topicAdapter.getTopicPosition(selectedSection);

            // Topic rows exist only after layout, so the locking waits for the next global layout
            // and removes the listener at once so it runs only one time.
            topicList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16; older versions use the
                    // earlier removeGlobalOnLayoutListener name.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        topicList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        topicList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    if (topicNames != null) {
                        // The selected topic row is made unclickable and every other row gets its
                        // overlay shown; rows without a view holder, such as ones not yet laid
                        // out, are skipped.
                        for (int i = 0; i < topicNames.size(); i++) {
                            if (i == position) {
                                TopicAdapter.TopicViewHolder holder = (TopicAdapter.TopicViewHolder) topicList.findViewHolderForAdapterPosition(i);
                                if (holder != null) {
                                    holder.itemView.setClickable(false);
                                }
                            } else {
                                TopicAdapter.TopicViewHolder holder = (TopicAdapter.TopicViewHolder) topicList.findViewHolderForAdapterPosition(i);
                                if (holder != null) {
                                    holder.overlayView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Static helpers that read or write this fragment's fields for code outside it. The take,
     * increment and next helpers return the value before adding one, and setAdShown returns the
     * value it just stored.
     */
    public static ShopMaterialAdapter getMaterialAdapter(ShopFragment shopFragment) {
        return shopFragment.materialAdapter;
    }

    public static void showAdView(ShopFragment shopFragment, View view) {
        shopFragment.bindNativeAd(view);
    }

    public static void showAdData(ShopFragment shopFragment, AdItem adItem) {
        shopFragment.setPendingAd(adItem);
    }

    public static void openPreview(ShopFragment shopFragment, List<StickerItem> items, int adapterPosition, boolean isForRestore) {
        shopFragment.openPreviewFragment(items, adapterPosition, isForRestore);
    }

    public static boolean setAdShown(ShopFragment shopFragment, boolean adShown) {
        shopFragment.adShown = adShown;
        return shopFragment.adShown;
    }

    public static int getLoadedCount(ShopFragment shopFragment) {
        return shopFragment.loadedCount;
    }

    public static int takeLoadedCount(ShopFragment shopFragment) {
        return shopFragment.loadedCount++;
    }

    public static int getTotalRequests(ShopFragment shopFragment) {
        return shopFragment.totalRequests;
    }

    public static LinearLayout getNoDataView(ShopFragment shopFragment) {
        return shopFragment.noDataView;
    }

    public static NestedScrollViewClickFixed getScrollView(ShopFragment shopFragment) {
        return shopFragment.scrollView;
    }

    public static CloseListener getCloseListener(ShopFragment shopFragment) {
        return shopFragment.closeListener;
    }

    public static FragmentActivity getHostActivity(ShopFragment shopFragment) {
        return shopFragment.hostActivity;
    }

    public static RecyclerView getTopicList(ShopFragment shopFragment) {
        return shopFragment.topicList;
    }

    public static ArrayList getTopicNames(ShopFragment shopFragment) {
        return shopFragment.topicNames;
    }

    public static int getCompletedRequests(ShopFragment shopFragment) {
        return shopFragment.completedRequests;
    }

    public static int incrementCompletedRequests(ShopFragment shopFragment) {
        return shopFragment.completedRequests ++;
    }

    public static int getListType(ShopFragment shopFragment) {
        return shopFragment.listType;
    }

    public static int nextListType(ShopFragment shopFragment) {
        return shopFragment.listType++;
    }

    public static List getPositions(ShopFragment shopFragment) {
        return shopFragment.positions;
    }

    /**
     * Asks the adapter to refresh one row; does nothing while no adapter exists.
     */
    public void refreshItem(int position) {
        if (materialAdapter != null) {
            materialAdapter.notifyMaterialChanged(position);
        }
    }

    /**
     * Called by the back button in onCreateView.
     */
    public interface CloseListener {
        void onClose();
    }

    /**
     * Maps a section code to a topic name: 0 clears the selection, 2311, 2312 and 2313 select
     * sticker, frame and background, and any other code keeps the current value. It must run
     * before onCreateView for the choice to take effect.
     */
    public void setSectionType(int sectionType) {
        switch (sectionType) {
            case 0:
                selectedSection = "";
                break;
            case 2311:
                selectedSection = "sticker";
                break;
            case 2312:
                selectedSection = "frame";
                break;
            case 2313:
                selectedSection = "background";
                break;
            default:
                break;
        }
    }
}
