/*
 * Lists the catalog items whose type is 2, with a horizontal topic strip and a search box that
 * both narrow that list through the material adapter's filters, and an optional ad banner.
 * onCreate stores the host activity, and every later step uses it. onCreateView then builds the
 * topic strip, the search box and the material list, computes thumbnail sizes and starts the ad
 * request. A returned ad fills the banner and resizes the no-data view. Tapping a material passes
 * it to the fragment tagged "ShopFragmentTag".
 */
package app.editor.blur;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.MaterialAdapter;
import app.editor.blur.adapter.TopicAdapter;
import core.photo.app.api.ApiService;
import core.photo.app.helper.DialogHelper;
import core.photo.app.model.AdItem;
import core.photo.app.model.AdResponse;
import app.editor.blur.ui.decoration.GridSpacingDecoration;
import core.photo.app.store.item.StickerItem;
import core.photo.app.utils.AdsInitializer;
import core.photo.app.utils.AppData;
import core.photo.app.utils.DimenUtils;
import core.photo.app.utils.FileUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import beautyroom.light.spiral.photo.editor2.R;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadedMaterialFragment extends Fragment {

    public FragmentActivity activity;
    public RecyclerView materialRecycler;
    public RecyclerView topicRecycler;
    public LinearLayout noDataView;
    public MaterialAdapter materialAdapter;
    public AdsInitializer adsInitializer;
    /**
     * Set only by computeSizes, in pixels. This is the usable preview width after padding is
     * removed.
     */
    public float availableWidth;
    /**
     * Set only by computeSizes. One third of availableWidth after four dividers are taken out.
     */
    public float thumbnailSize;
    /**
     * The ad picked by loadAd. showAd and its click handlers read it, so it must be set before
     * showAd is called.
     */
    public AdItem selectedAd;
    public RelativeLayout adContainer;

    /**
     * Removes one fragment per call. If DialogHelper reports a visible top fragment, only that
     * fragment is removed and false comes back. Otherwise this fragment removes itself and true
     * comes back. commitAllowingStateLoss lets the removal run even after the activity has saved
     * its state, so the removal can be lost if that state is later restored.
     */
    public boolean closeFragment() {
        // tắt bàn phím
        FileUtils.hideKeyboard(activity);

        // tìm fragment trên cùng
        Fragment topFragment = DialogHelper.findTopFragment(activity);

        // nếu có fragment khác → chỉ đóng nó
        if (topFragment != null && topFragment.isVisible()) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(topFragment);
            ft.commitAllowingStateLoss();
            return false; // không đóng fragment chính
        } else {
            // nếu không còn fragment khác thì mới đóng fragment chính
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commitAllowingStateLoss();
            return true;
        }
    }

    /**
     * Does nothing without an ad config or with an empty API key. A failed request is ignored, and
     * so is an answer after this screen has closed; only responses with exactly one or two ads are shown.
     */
    public void loadAd() {
        if(AppData.shopConfig!=null && !TextUtils.isEmpty(AppData.shopConfig.getAdsKey())){
            ApiService.fetchAds(new Callback<AdResponse>() {
                @Override
                public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                    AdResponse body = response.body();
                    if (body != null && body.getAds() != null && isAdded()) {
                        ArrayList<AdItem> ads = body.getAds();

                        // Used for comparison, so a two-ad answer never shows an ad for this same
                        // app.
                        String currentPackageName = activity.getApplicationContext().getPackageName();

                        if(ads.size()==1){
                            selectedAd = ads.get(0);
                            showAd(adContainer);
                        }else  if(ads.size()==2){
                            // Case-insensitive match on package names. If the first ad is this
                            // app, the second is shown; in every other case the first is shown.
                            selectedAd = ads.get(0).getPackageName().equalsIgnoreCase(currentPackageName)?ads.get(1):ads.get(0);
                            showAd(adContainer);
                        }
                    }
                }
                @Override
                public void onFailure(Call<AdResponse> call, Throwable t) {

                }
            }, AppData.shopConfig.getAdsKey());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_material_downloaded, container, false);

        // Must exist before setupMaterialList, which passes it into MaterialAdapter.
        adsInitializer = new AdsInitializer(activity);


        // nodata
        noDataView = v.findViewById(R.id.viewNoneData);
        // The placeholder fills the screen width and the screen height minus 230dp. At density 3
        // on a 1920px screen that is 1920 - 690 = 1230px. showAd may later replace this height.
        noDataView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        noDataView.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP,230, getResources().getDisplayMetrics()));
        noDataView.requestLayout();

        FileUtils.hideKeyboard(activity);

        adContainer = v.findViewById(R.id.llMyAds);
        // Unlike closeFragment, this removes only what DialogHelper reports as the top fragment.
        // If nothing is found, the tap does nothing.
        v.findViewById(R.id.btn_back).setOnClickListener(view -> {
            Fragment topFragment = DialogHelper.findTopFragment(activity);
            if (topFragment != null) {
                FileUtils.hideKeyboard(activity);
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.remove(topFragment);
                ft.commitAllowingStateLoss();
            }
        });

        // topic list - search - material list
        setupTopicList(v);
        setupSearch(v);
        setupMaterialList(v);

        // Runs after the views are built because it reads resources through getContext.
        computeSizes();

        loadAd();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.activity = getActivity();
    }

    private void setupSearch(View v) {
        EditText edtSearch = v.findViewById(R.id.edt_sticker_shop_search);
        // Focus is dropped so the keyboard does not open for the search field when the screen
        // appears.
        edtSearch.clearFocus();
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-filters the material adapter with the full current text.
                // materialAdapter already exists by the time anyone types.
                materialAdapter.getFilter().filter(s);
            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Filtering has already happened while the text changed, so the search key only
                // hides the keyboard. Returning true consumes that action; any other action falls
                // through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FileUtils.hideKeyboard(activity);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * With no saved preview width, the width is the smaller of two values: the screen width minus
     * four paddings, and preview_thumbnail_width minus two paddings. With a saved width, it is
     * that width minus two paddings. The thumbnail is then three columns with four divider gaps.
     * For example, 1000px available and 10px dividers give (1000 - 40) / 3 = 320px.
     */
    private void computeSizes() {
        if(AppData.previewWidth == 0){
            // theo chiều rộng màn hình
            float displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            displayWidth -= (getContext().getResources().getDimension(
                    R.dimen.preview_thumbnail_padding_recycler_view) * 4);

            float maxWidth = getContext().getResources().getDimension(R.dimen.preview_thumbnail_width);
            maxWidth -= (getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2);

            availableWidth = Math.min(displayWidth, maxWidth);
        }else{
            // theo chiều rộng đã lưu
            availableWidth = AppData.previewWidth  - (getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2);
        }

        thumbnailSize = availableWidth - (getContext().getResources().getDimension(R.dimen.preview_thumbnail_divider_item) * 4);
        thumbnailSize = thumbnailSize / 3;
    }

    private void setupMaterialList(View v) {
        materialRecycler = v.findViewById(R.id.rcvMaterialDownloaded);

        List<StickerItem> downloadedMaterials = getDownloadedMaterials();

        // Only sets the starting state. Later changes come from onEmptyStateChanged when the
        // adapter's filtered result turns empty or non-empty.
        if (downloadedMaterials.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }

        materialAdapter = new MaterialAdapter(activity, downloadedMaterials, adsInitializer, new MaterialAdapter.MaterialAdapterListener() {
            @Override
            public void onMaterialClick(StickerItem item, String topic, int position) {
                // The click is dropped when no fragment with that tag is in the manager. The
                // ShopFragment's materialListener receives the item together with -1.
                ShopFragment shopFragment = (ShopFragment) activity.getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if (shopFragment != null) {
                    shopFragment.materialListener.onStickerSelected(item, -1);
                }
            }

            @Override
            public void onEmptyStateChanged(boolean isEmpty) {
                noDataView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        });
        materialRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        materialRecycler.addItemDecoration(new GridSpacingDecoration(DimenUtils.dpToPx(activity, 12), 2));
        materialRecycler.setAdapter(materialAdapter);
    }

    private void setupTopicList(View v) {
        topicRecycler = v.findViewById(R.id.rcvTopicMaterial);
        // A copy of the catalog's topic names, so the adapter does not hold the catalog's own
        // collection.
        ArrayList topics = new ArrayList<>(AppData.assetCatalog.getTopicNames());
        TopicAdapter topicAdapter = new TopicAdapter(activity, topics, new TopicAdapter.TopicAdapterListener() {
            @Override
            public void onTopicsSelected(ArrayList<String> selectedTopics, int pos) {
                // Both callbacks guard against materialAdapter being null, because the topic strip
                // is built before the material list.
                if(materialAdapter!=null){
                    materialAdapter.filterByTopics(selectedTopics);
                }

            }

            @Override
            public void onResetSelected() {
                if(materialAdapter!=null){
                    // A reset is sent as a filter by an empty topic list.
                    materialAdapter.filterByTopics(new ArrayList<>());
                }
            }
        });
        topicRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        topicRecycler.addItemDecoration(new GridSpacingDecoration(DimenUtils.dpToPx(activity, 8), 1));
        topicRecycler.setAdapter(topicAdapter);
        // With zero or one topic there is nothing to choose between, so the strip is hidden.
        if(topics.size()<=1){
            topicRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new list holding the catalog items of type 2, in catalog order. The list is empty
     * when there are none, which shows the no-data view.
     */
    private List<StickerItem> getDownloadedMaterials() {
        List<StickerItem> stickerItems = new ArrayList<>();
        for (StickerItem stickerItem : AppData.assetCatalog.getItems()) {
            if (stickerItem.getType() == 2) {
                stickerItems.add(stickerItem);
            }
        }
        return stickerItems;
    }

    private void showAd(View v) {
        v.setVisibility(View.VISIBLE);
        UnifiedNativeAdView rootView = v.findViewById(R.id.tnaRoot);

        TextView txtAdtitle = rootView.findViewById(R.id.ad_headline);
        TextView txtAdDes = rootView.findViewById(R.id.ad_body);
        TextView titleAction = rootView.findViewById(R.id.titleAction);
        ImageView imvCover = rootView.findViewById(R.id.imvCover);

        // Picasso resizes the cover to 200px high with its width left at 0, so the aspect ratio is
        // kept. onlyScaleDown leaves smaller images at their own size.
        RequestCreator requestCreator = Picasso.with(getContext()).load(selectedAd.getCoverUrl());
        requestCreator.resize(0, 200);
        requestCreator.onlyScaleDown();
        requestCreator.into(imvCover);
        txtAdtitle.setText(selectedAd.getHeadline());
        txtAdDes.setText(selectedAd.getDescription());
        titleAction.setText(selectedAd.getCallToAction());

        // The cover, the action text and the whole ad view open the same store page. Each one
        // reads selectedAd when tapped and does nothing when its package name is empty.
        imvCover.setOnClickListener(view -> {
            if (!FileUtils.isEmpty(selectedAd.getPackageName())) {
                FileUtils.openStore(selectedAd.getPackageName(), activity);
            }
        });

        titleAction.setOnClickListener(view -> {
            if (!FileUtils.isEmpty(selectedAd.getPackageName())) {
                FileUtils.openStore(selectedAd.getPackageName(), activity);
            }
        });

        rootView.setOnClickListener(view -> {
            if (!FileUtils.isEmpty(selectedAd.getPackageName())) {
                FileUtils.openStore(selectedAd.getPackageName(), activity);
            }
        });


        // The container's height is read after 100 ms because it can still be 0 before layout. The
        // no-data view then becomes screen height minus 310dp minus the ad height. For example,
        // 1920 - 930 - 300 = 690px at density 3. Nothing is left to size once the screen has closed.
        new Handler().postDelayed(() -> {
            if (!isAdded()) {
                return;
            }
            noDataView.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP,310, getResources().getDisplayMetrics()) - v.getHeight());
            noDataView.requestLayout();
        },100);
    }
}
