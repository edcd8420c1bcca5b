/*
 * Subclasses supply the setup steps, the layout and a screen type. onCreate runs the steps in
 * order. onResume writes the type into ActivityState.current, so whichever screen resumed last is
 * the one recorded.
 */
package core.photo.app.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen built in fixed steps: onPreInit, the layout of getLayoutId as content, initViews, onPostInit.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;

    public abstract void onPreInit();

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void onPostInit();

    public abstract ActivityState.Type getActivityType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set before onPreInit so that every hook can already use it.
        context = this;
        onPreInit();
        setContentView(getLayoutId());
        // initViews runs after setContentView, so findViewById there finds the layout's views.
        initViews();
        onPostInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityState.current = getActivityType();
    }
}
