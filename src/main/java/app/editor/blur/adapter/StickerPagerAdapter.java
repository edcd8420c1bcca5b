package app.editor.blur.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per sticker pack; a downloaded pack's page carries the pack's folder name as title.
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {
    public List<Fragment> pages = new ArrayList<>();
    public List<String> titles = new ArrayList<>();

    public StickerPagerAdapter(FragmentManager manager) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        addTitledFragment(fragment, "");
    }

    public void addTitledFragment(Fragment fragment, String title) {
        pages.add(fragment);
        titles.add(title);
    }

    public void clearPages() {
        pages.clear();
        titles.clear();
    }

    /**
     * The page of the pack with this folder name ("%20" read as a space), or -1.
     */
    public int findPageIndex(String name) {
        for (int i = 0; i < titles.size(); i++) {
            if (!titles.get(i).isEmpty() && titles.get(i).replaceAll("%20", " ").equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
