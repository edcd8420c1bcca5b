/*
 * Each show method builds a fragment, sets it up and adds it to the given container under a fixed
 * tag, and the find methods look fragments up again by those tags and cast them, so each tag must
 * be used only for its own class. Most adds go through add, which commits asynchronously. The
 * gallery is committed with commitNow, so its view exists by the time it is returned.
 * findTopFragment walks the manager's fragments from last to first.
 */
package core.photo.app.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.editor.blur.BlurEraserFragment;
import app.editor.blur.BuyPremiumFragment;
import app.editor.blur.DownloadedMaterialFragment;
import app.editor.blur.MotionEraserFragment;
import app.editor.blur.PreviewFragment;
import app.editor.blur.ShopFragment;
import core.photo.app.fragment.GalleryFragment;
import core.photo.app.store.item.StickerItem;

/** Shows the shop's screens in their containers and finds them again by tag. */
public class DialogHelper {
    /**
     * Public so that other code can look up the shop by this tag.
     */
    public static final String SHOP_TAG = "ShopFragmentTag";
    private static final String DOWNLOADED_TAG = "DownloadedMaterialFragment";
    private static final String PREVIEW_TAG = "PreviewFragment";
    private static final String BUY_PREMIUM_TAG = "BuyPremiumFragment";
    private static final String GALLERY_TAG = "GalleryFragment";
    /** The editors that ImageProcessor shows over the home screen. */
    public static final String BLUR_TAG = "blur_fragment";
    public static final String MOTION_TAG = "motion_fragment";

    /** Shows the shop; closeListener runs on its back button. */
    public static ShopFragment showShop(FragmentActivity activity, int containerId, ShopFragment.CloseListener closeListener) {
        ShopFragment fragment = new ShopFragment();
        fragment.setCloseListener(closeListener);
        add(activity, containerId, fragment, SHOP_TAG);
        return fragment;
    }

    /** Shows "My materials" over the shop; an open one is closed first through closeAction. */
    public static void openMyMaterials(FragmentActivity activity, int containerId, Runnable closeAction) {
        // closeAction runs first when one is found, and a new screen is added either way.
        if (findDownloadedFragment(activity) != null) {
            closeAction.run();
        }
        add(activity, containerId, new DownloadedMaterialFragment(), DOWNLOADED_TAG);
    }

    public static void showPreviewFragment(FragmentActivity activity, int containerId, List<StickerItem> items,
                                           int position, boolean isFrame) {
        PreviewFragment fragment = PreviewFragment.newInstance(position, isFrame);
        // The items are set on the instance, while newInstance carries only the position and the
        // frame flag.
        fragment.setItems(items);
        add(activity, containerId, fragment, PREVIEW_TAG);
    }

    public static void showBuyPremiumDialog(FragmentActivity activity, int containerId, boolean lightBg,
                                            BuyPremiumFragment.DismissListener listener) {
        BuyPremiumFragment fragment = BuyPremiumFragment.newInstance(lightBg);
        fragment.setDismissListener(listener);
        add(activity, containerId, fragment, BUY_PREMIUM_TAG);
    }

    /** Shows the collage's photo chooser at once (its view made); with reuse an open one is shown again instead. */
    public static GalleryFragment openGalleryFragment(FragmentActivity activity, int containerId, boolean reuse) {
        GalleryFragment fragment = findGalleryFragment(activity);
        FragmentManager manager = activity.getSupportFragmentManager();
        // Without reuse, an open chooser is removed synchronously first, so only one fragment at a
        // time carries the gallery tag.
        if (fragment != null && !reuse) {
            manager.beginTransaction().remove(fragment).commitNow();
            fragment = null;
        }
        if (fragment == null) {
            fragment = new GalleryFragment();
            // commitNow runs onCreateView before returning, so the caller can call reload or
            // selectTab on the chooser at once.
            manager.beginTransaction().add(containerId, fragment, GALLERY_TAG).commitNow();
        }
        return fragment;
    }

    public static GalleryFragment findGalleryFragment(FragmentActivity activity) {
        // Returns null when no chooser is open.
        return (GalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(GALLERY_TAG);
    }

    public static ShopFragment findShopFragment(FragmentActivity activity) {
        return (ShopFragment) activity.getSupportFragmentManager().findFragmentByTag(SHOP_TAG);
    }

    public static BlurEraserFragment findBlurFragment(FragmentActivity activity) {
        return (BlurEraserFragment) activity.getSupportFragmentManager().findFragmentByTag(BLUR_TAG);
    }

    public static MotionEraserFragment findMotionFragment(FragmentActivity activity) {
        return (MotionEraserFragment) activity.getSupportFragmentManager().findFragmentByTag(MOTION_TAG);
    }

    public static PreviewFragment findPreviewFragment(FragmentActivity activity) {
        return (PreviewFragment) activity.getSupportFragmentManager().findFragmentByTag(PREVIEW_TAG);
    }

    public static DownloadedMaterialFragment findDownloadedFragment(FragmentActivity activity) {
        return (DownloadedMaterialFragment) activity.getSupportFragmentManager().findFragmentByTag(DOWNLOADED_TAG);
    }

    public static BuyPremiumFragment findBuyPremiumFragment(FragmentActivity activity) {
        return (BuyPremiumFragment) activity.getSupportFragmentManager().findFragmentByTag(BUY_PREMIUM_TAG);
    }

    /** The fragment added last that is still there. */
    public static Fragment findTopFragment(FragmentActivity activity) {
        // getFragments lists fragments in the order they were added; walking from the end and
        // skipping those that are being removed yields the newest one still shown.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isAdded() && !fragments.get(i).isRemoving()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    private static void add(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // The add is only queued, so a find call made right after it may not see the fragment yet;
        // allowing state loss lets the add go through after the activity has saved its state.
        manager.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }
}
