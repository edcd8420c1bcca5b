package lib.common.base.support.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import beautyroom.light.spiral.photo.editor2.R;

/**
 * The collage's ad wrapper. There is no ad service here (ads are not rebuilt): the banner slot
 * shows a plain placeholder banner, and a full-screen ad is never available, so showAd goes on
 * at once.
 */
public class AdLoader {
    public static void loadBanner(Activity activity, FrameLayout container, int type, AdRequestBuilder.Request request) {
        container.removeAllViews();
        TextView banner = new TextView(activity);
        banner.setText(R.string.ad_placeholder);
        banner.setGravity(Gravity.CENTER);
        container.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (50 * activity.getResources().getDisplayMetrics().density)));
    }

    public static void showAd(Activity activity, AdListener listener) {
        listener.onAdFinished();
    }
}
