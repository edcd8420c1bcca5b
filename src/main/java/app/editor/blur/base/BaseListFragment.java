/*
 * Fixes the order in which a list page builds its view: onPrepare, then inflating getLayoutResId()
 * without attaching it to the container, then setupList on that view, then onReady. activity is
 * set in onAttach, which runs before onCreateView, so all four hooks can use it.
 */
package app.editor.blur.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A list page: inflates getLayoutResId() and lets the subclass fill it in setupList.
 */
public abstract class BaseListFragment extends Fragment {
    public FragmentActivity activity;

    public abstract void onPrepare();

    public abstract int getLayoutResId();

    public abstract void onReady();

    public abstract void setupList(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onPrepare();
        View view = inflater.inflate(getLayoutResId(), container, false);
        setupList(view);
        onReady();
        return view;
    }
}
