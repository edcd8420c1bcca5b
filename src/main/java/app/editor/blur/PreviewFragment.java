/*
 * Shows a swipeable pager of sticker previews with left and right arrows that step through pages
 * and hide at the ends, and turns taps into one of three flows: select, buy premium, or watch a
 * reward ad and then download. setItems must run before the view is created, because onCreateView
 * builds the adapter from that list. The rewarded-ad callback registered in onCreateView downloads
 * the selectedItem and position that were stored when an ad was shown. On a successful download,
 * the host activity is told if it implements EditorCallback, and the page's button changes to
 * "USE".
 */
package app.editor.blur;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import beautyroom.light.spiral.photo.editor2.R;

import com.garreza.photo.widgets.PreviewViewPager;

import app.editor.blur.adapter.PreviewAdapter;
import core.photo.app.helper.DialogHelper;
import core.photo.app.helper.PremiumUtil;
import app.editor.blur.util.RewardDownloader;
import core.photo.app.utils.AppData;
import core.photo.app.store.item.EditorCallback;
import core.photo.app.store.item.StickerItem;
import app.ads.core.reward.video.AdCallback;
import app.ads.core.reward.video.AdListener;
import app.ads.core.reward.video.AdLoader;

import java.util.List;

public class PreviewFragment extends Fragment {
    /**
     * Counts rewarded-ad attempts that found no ad loaded and is never reset. It is checked before
     * the increment, so attempts one to four (count 0 to 3) only show a waiting label, and the
     * fifth (count 4) downloads directly.
     */
    public int clickCount = 0;
    public Handler handler;
    public List<StickerItem> items;
    public FragmentActivity activity;
    public PreviewAdapter adapter;
    public EditorCallback listener;
    public PreviewViewPager viewPager;
    public RewardDownloader downloader;
    /**
     * Target page of the pending reward, set in onAdShown. This is distinct from the local
     * start-page variable in onCreateView.
     */
    public int position;
    public StickerItem selectedItem;

    /**
     * The position argument becomes the pager's start page in onCreateView; without arguments the
     * start page is 0.
     */
    public static PreviewFragment newInstance(int position, boolean isFrame) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("is_frame", isFrame);
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Back first closes a visible buy-premium dialog and only otherwise removes this fragment.
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state.
     */
    public void handleBack() {
        BuyPremiumFragment dialog = DialogHelper.findBuyPremiumFragment(getActivity());
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissDialog();
        } else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Called once the user turns premium so every page redraws unlocked. It does nothing before
     * onCreateView has built the adapter.
     */
    public final void resetAdapter() {
        if (adapter != null) {
            adapter.setUnlockAll(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);
        activity = getActivity();
        Bundle args = getArguments();
        int position = 0;
        if (args != null) {
            position = args.getInt("position");
        }
        // Main-looper handler used to restore a page's download label after a delay.
        handler = new Handler(Looper.getMainLooper());
        downloader = new RewardDownloader(getActivity());
        getArguments().getBoolean("is_frame", false);
        // Premium status is sampled once here; later purchases reach the adapter only through
        // resetAdapter.
        boolean unlockAll = PremiumUtil.isPremium(activity);
        adapter = new PreviewAdapter(getActivity(), items, getString(R.string.upgrade_premium), unlockAll);
        adapter.setOnItemClickListener(new ItemClickListener());
        // On a completed reward, downloads the item stashed by the last onAdShown with needShowAd
        // false. If the video was not finished, the user sees a toast instead.
        AdLoader.initRewardedAd(getActivity(), success -> {
            if (success) {
                if (selectedItem != null) {
                    download(selectedItem, this.position, false);
                }
            } else {
                Toast.makeText(activity, getString(R.string.watch_entire_video), Toast.LENGTH_SHORT).show();
            }
        });
        View arrowLeft = view.findViewById(R.id.imv_preview_arrow_left);
        // viewPager is assigned further down. This is fine because clicks can only arrive after
        // onCreateView returns.
        arrowLeft.setOnClickListener(v -> {
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        final View arrowRight = view.findViewById(R.id.imv_preview_arrow_right);
        arrowRight.setOnClickListener(v -> {
            if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        viewPager = view.findViewById(R.id.vpg_preview_img);
        // Keeps three pages on each side alive, so findViewWithTag can still reach nearby pages
        // when a download or ad callback updates their labels.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // Sets the arrows for the start page; the page-change listener below keeps them in sync
        // afterwards.
        updateArrows(position, arrowLeft, arrowRight);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateArrows(position, arrowLeft, arrowRight);
            }
        });
        return view;
    }

    /**
     * Hide preview images arrow if at first or last position
     */
    public final void updateArrows(int position, View imvLeft, View imvRight) {
        // INVISIBLE keeps the arrow's layout space. With one item both tests match and both arrows
        // hide; with five items, page 4 hides only the right one.
        if (position == 0) {
            imvLeft.setVisibility(View.INVISIBLE);
        } else {
            imvLeft.setVisibility(View.VISIBLE);
        }
        if (position == adapter.getCount() - 1) {
            imvRight.setVisibility(View.INVISIBLE);
        } else {
            imvRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement EditorCallback, listener stays null, and every use of
            // it checks for that.
            listener = (EditorCallback) context;
        } catch (ClassCastException ignored) {
        }
    }


    /**
     * Fetches the item's file through RewardDownloader; only the success path changes any state.
     */
    public final void download(StickerItem item, int position, boolean needShowAd) {
        RewardDownloader.DownloadCallback callback = new RewardDownloader.DownloadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> paths) {
                // Marks the first catalog entry whose name matches, ignoring case, as type 2, so
                // the downloaded state is also recorded in the shared catalog.
                for (StickerItem fromItem : AppData.assetCatalog.getItems()) {
                    if (fromItem.getName().equalsIgnoreCase(item.getName())) {
                        fromItem.setType(2);
                        break;
                    }
                }
                if (listener != null) {
                    listener.onStickerChanged(item, position);
                }
                item.setType(2);
                // Pages are tagged "preview" plus their index. A page the pager has already
                // dropped is simply not updated.
                View v2 = viewPager.findViewWithTag("preview" + position);
                if (v2 != null) {
                    TextView txtDownload = v2.findViewById(R.id.txt_preview_download);
                    if (txtDownload != null) {
                        txtDownload.setText("USE");
                    }
                }
                // A true needShowAd requests a fresh rewarded ad after the download; both callers
                // here pass false.
                if (needShowAd) {
                    AdLoader.initRewardedAd(activity, (AdListener) null);
                }
            }

            @Override
            public void onFailure() {

            }
        };
        // The item name is passed for two separate parameters of the downloader.
        downloader.download(activity, item.getDownloadUrl(), item.getSavePath(), item.getName(), item.getName(), callback, item.getFormat());
    }

    public void setItems(List<StickerItem> items) {
        this.items = items;
    }

    /**
     * Routes adapter taps. Type 1 items go through unlocking and downloading; items of any other
     * type, such as type 2 after a download, are handed to the listener as selected.
     */
    public class ItemClickListener implements PreviewAdapter.AdapterClickListener {
        @Override
        public void onUnlockClick(View v) {
            DialogHelper.showBuyPremiumDialog(activity, R.id.fml_preview_buy_premium_dialog, false, () -> {
                if (PremiumUtil.isPremium(activity)) {
                    resetAdapter();
                }
            });
        }

        @Override
        public void onItemClick(View view, StickerItem item, int position) {
            if (item.getType() == 1) {
                // A premium item downloads at once for premium users. Otherwise the buy dialog
                // opens, and when it closes the pages redraw unlocked only if a purchase was made.
                if (item.isPremium()) {
                    if (PremiumUtil.isPremium(activity)) {
                        download(item, position, false);
                    } else {
                        DialogHelper.showBuyPremiumDialog(activity, R.id.fml_preview_buy_premium_dialog, false, new BuyPremiumFragment.DismissListener() {
                            @Override
                            public void onDismiss() {
                                if (PremiumUtil.isPremium(activity)) {
                                    resetAdapter();
                                }
                            }
                        });
                    }
                } else {
                    // Free items require a rewarded ad. The download itself starts from the reward
                    // callback registered in onCreateView, not from here.
                    AdLoader.showRewardedAd(activity, new AdCallback() {

                        @Override
                        public void onAdShown() {
                            // Stashed so the reward callback knows which item and page to download
                            // once the video completes.
                            selectedItem = item;
                            PreviewFragment.this.position = position;
                        }

                        @Override
                        public void onAdNotLoaded() {
                            // After several attempts without a loaded ad, download directly
                            if (clickCount > 3) {
                                download(item, position, false);
                            } else {
                                // The label reads the waiting message now and returns to the
                                // watch-video prompt after 2000 ms, unless by then it shows the
                                // use text. The null checks cover the case where the view is gone
                                // when the delay ends.
                                handler.postDelayed(() -> {
                                    if (viewPager != null && activity != null) {
                                        View v2 = viewPager.findViewWithTag("preview" + position);
                                        if (v2 != null) {
                                            TextView txtDownload = (TextView) v2.findViewById(R.id.txt_preview_download);
                                            if (txtDownload != null && !txtDownload.getText().equals(activity.getString(R.string.use))) {
                                                txtDownload.setText(activity.getString(R.string.download_watch_video));
                                            }
                                        }
                                    }
                                }, 2000);

                                View v2 = viewPager.findViewWithTag("preview" + position);
                                if (v2 != null) {
                                    TextView txtDownload = (TextView) v2.findViewById(R.id.txt_preview_download);
                                    if (txtDownload != null) {
                                        txtDownload.setText("PLEASE WAIT FOR LOADING ADS");
                                    }
                                }
                            }
                            // Incremented on every not-loaded result, including the one that
                            // triggers the direct download.
                            clickCount++;
                        }
                    });
                }
            } else {
                if (listener != null) {
                    listener.onStickerSelected(item, position);
                }
            }
        }
    }
}
