package core.photo.app.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import beautyroom.light.spiral.photo.editor2.R;

import com.google.android.material.tabs.TabLayout;

/**
 * Shared helpers of the app's screens.
 */
public class FileUtils {

    /**
     * Gives a tab bar the app's colours: tab titles and the selected tab's title and indicator.
     */
    public static void setupTabLayout(TabLayout tabLayout, Context context) {
        int selected = ContextCompat.getColor(context, R.color.brush_tab_selected);
        tabLayout.setTabTextColors(ContextCompat.getColor(context, R.color.brush_tab_text), selected);
        tabLayout.setSelectedTabIndicatorColor(selected);
    }
}
