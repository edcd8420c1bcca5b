/*
 * Runs an image-effect editing panel with three horizontal thumbnail strips: textures, light
 * overlays and filter ("beauty") entries. It keeps the current choice in an EffectParams object
 * and renders the chosen layers onto a copy of the source bitmap. Selection listeners and seek
 * bars write into params or into paint alphas, then call startRenderTask or refreshAll. RenderTask
 * copies sourceBitmap off the main thread, draws an overlay through drawOverlay and a texture
 * through drawBlendLayer, stores the result in workingBitmap and hands it to
 * bitmapListener.onBitmapReady. The filter strip skips RenderTask and reports through
 * onBitmapChanged. Each panel button press except cancel snapshots params into defaultParams, and
 * revertEdits restores that snapshot.
 */
package app.editor.blur;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.core.model.EffectParams;
import app.editor.adapter.EffectAdapter;
import app.editor.adapter.ThumbnailAdapter;
import app.editor.effect.EffectLibrary;
import app.editor.effect.EffectStore;
import app.editor.listener.OnItemClickListener;
import app.editor.model.FilterEntry;
import core.photo.app.utils.FileUtils;
import lib.common.base.support.task.BackgroundTask;
import beautyroom.light.spiral.photo.editor2.R;

import java.util.ArrayList;
import java.util.List;

public class EffectFragment extends Fragment{

    /**
     * Stays true until onActivityCreated finishes. While it is true, showPanel does not report to
     * stepListener, so the first showPanel(defaultPanel) is never reported as a step.
     */
    public boolean firstLoad = true;
    /**
     * Passed to both ThumbnailAdapter constructors in setupAdapters, so it only has an effect if
     * set before onActivityCreated runs.
     */
    public int loadDelay = 1000;
    public Context context;
    public Activity activity;
    /**
     * Cached by setSourceBitmap. loadPattern and loadOverlayBitmap compare these with the decoded
     * sizes to decide whether to rotate the decoded image by 90 degrees.
     */
    public int sourceWidth;
    public int sourceHeight;
    /**
     * Created only inside loadFilterLibrary's posted runnable, so it stays null until that runs.
     * onButtonClick checks for null before using it.
     */
    public EffectAdapter beautyAdapter;
    public ThumbnailAdapter overlayAdapter;
    public ThumbnailAdapter textureAdapter;
    /**
     * The current selection. textureIndex and overlayIndex mirror the selected positions of the
     * two thumbnail strips. It is created by attachActivity or onActivityCreated and must exist
     * before setParams, revertEdits or rendering.
     */
    public EffectParams params;
    // snapshot of the params, restored on cancel.
    public EffectParams defaultParams = new EffectParams();

    /**
     * The original image. This class draws only on copies of it, made with copy(ARGB_8888, true),
     * so every render starts from unedited pixels.
     */
    public Bitmap sourceBitmap;

    /**
     * showPanel switches this to child 0. onActivityCreated, ok and cancel switch it back to child
     * 1.
     */
    public ViewSwitcher panelSwitcher;
    /**
     * For panels 0 to 3 and 5 the child index equals the panel number. Panels 4 and 6 to 12 all
     * share child 4.
     */
    public ViewFlipper panelFlipper;
    public TextView titleLabel;
    /**
     * Filled lazily by updateTitle with the light, texture and filter buttons, in that order.
     * getEffectName and updateTitle index into it with 0 to 2.
     */
    public Button[] panelButtons;
    public TabLayout tabLayout;
    public RelativeLayout styleLayout;
    /**
     * These rows hold the alpha seek bars. A row is shown only when its strip has a non-zero
     * selection, and all three are hidden when position 0 is picked.
     */
    public LinearLayout overlayLayout, beautyLayout, textureLayout;
    public LinearLayout resetButton;
    public Button fitButton;
    /**
     * filterSeekBar sets the overlay paint alpha and textureSeekBar sets the texture paint alpha.
     * Both re-render. beautySeekBar only fades workingBitmap and does not re-render.
     */
    public SeekBar filterSeekBar, beautySeekBar, textureSeekBar;
    /**
     * 2 is the light panel, shown first by onActivityCreated.
     */
    public int defaultPanel = 2;
    /**
     * Loaded in onActivityCreated. showPanel uses them to pick the slide direction.
     */
    public Animation slideInLeft, slideOutLeft, slideInRight, slideOutRight;

    /**
     * Only replaceSource releases it in this class.
     */
    public Bitmap cachedBitmap;
    /**
     * The latest edited bitmap. onPostExecute replaces it with each finished render, and a filter
     * tap replaces it with a fresh copy of the source. setSourceBitmap nulls it so applyEffectAt
     * makes a new copy.
     */
    public Bitmap workingBitmap;
    /**
     * Shared overlay paint. Its alpha comes from filterSeekBar and persists across renders, while
     * drawOverlay resets its xfermode on every call.
     */
    public Paint filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Texture paint. Its alpha comes from textureSeekBar, and drawBlendLayer replaces its xfermode
     * on each draw.
     */
    public Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set true in onPreExecute and false when the task finishes.
     */
    public boolean rendering;
    /**
     * True stretches the overlay to the target on each axis separately. False scales it evenly by
     * the larger factor. The style button toggles it.
     */
    public boolean fitMode;
    /**
     * When true, renderFilters loads the drawable resource id held in blendMode through
     * loadPattern instead of the overlay chosen in the strip. Set with setBlend.
     */
    public boolean hasBlend;
    public int blendMode;

    /**
     * The most recently started task. startRenderTask checks its status to avoid running two at
     * once.
     */
    public RenderTask renderTask;
    /**
     * Set when a render is asked for while one is running. onPostExecute reads it and starts one
     * more render.
     */
    public boolean renderPending;

    /**
     * Receives the filter strip position minus one, so the leading "None" entry reports -1.
     */
    public OnIndexListener indexListener;
    public OnBitmapListener bitmapListener;
    public EffectLibrary.OnDoneListener doneListener;
    public EffectLibrary.OnResultListener resultListener;
    public EffectLibrary.OnLoadedListener loadedListener;
    public EffectCallbacks.OnStepListener stepListener;
    /**
     * Static paints, rebuilt by initFilterPaints each time onActivityCreated runs.
     */
    public static Paint sepiaPaint;
    public static Paint grayscalePaint;

    /**
     * Lets RenderTask and drawBlendLayer draw even when isAdded() is false.
     */
    public boolean forceRender;
    /**
     * When set, onCreate asks EffectLibrary to clear its cache before anything loads.
     */
    public static boolean needsCacheClear;
    /**
     * Read once in onCreateView to show or hide the navigation row, so it must be set before the
     * view is built.
     */
    public boolean navVisible;

    /**
     * Replaces both static paints with new Paint objects carrying color filters. Each call
     * allocates fresh filters.
     */
    public static void initFilterPaints() {
        // sepia paint
        sepiaPaint = new Paint();
        ColorMatrix sepiaMatrix = new ColorMatrix();
        float[] mat = new float[] {
                .393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f,
                .534f, .131f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1
        };
        sepiaMatrix.set(mat);
        ColorMatrixColorFilter sepiaColorFilter = new ColorMatrixColorFilter(sepiaMatrix);
        sepiaPaint.setColorFilter(sepiaColorFilter);
        // grayscale paint
        grayscalePaint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 maps each pixel to its luminance on all three channels, which gives gray.
        colorMatrix.setSaturation(0.0f);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        grayscalePaint.setColorFilter(colorFilter);
    }

    /**
     * Index 0 in the texture strip means no texture, so all three alpha rows are hidden. Any other
     * index reveals only the texture row.
     */
    private ThumbnailAdapter.OnSelectListener onTextureSelectListener = new ThumbnailAdapter.OnSelectListener(){

        @Override
        public void onSelect(int index){
            if(index == 0) {
                beautyLayout.setVisibility(View.INVISIBLE);
                overlayLayout.setVisibility(View.INVISIBLE);
                textureLayout.setVisibility(View.INVISIBLE);
            }else {
                textureLayout.setVisibility(View.VISIBLE);
            }

            // With fastMode off, an index above freeLimit calls notifyResult instead of rendering.
            // For example, with a freeLimit of 3, index 4 goes to resultListener and index 3
            // renders. With fastMode on, every index renders.
            if(!EffectLibrary.fastMode && index > textureAdapter.freeLimit){
                notifyResult();
            }else {
                applyParams();
            }
        }
    };

    /**
     * Mirrors the texture listener for the overlay strip. Index 0 hides all alpha rows, and the
     * same freeLimit check decides between notifyResult and applyParams.
     */
    private ThumbnailAdapter.OnSelectListener onOverlaySelectListener = new ThumbnailAdapter.OnSelectListener(){

        @Override
        public void onSelect(int index){
            if(index == 0) {
                beautyLayout.setVisibility(View.INVISIBLE);
                overlayLayout.setVisibility(View.INVISIBLE);
                textureLayout.setVisibility(View.INVISIBLE);
            }else {
                overlayLayout.setVisibility(View.VISIBLE);
            }

            if(!EffectLibrary.fastMode && index > overlayAdapter.freeLimit){
                notifyResult();
            }else {
                applyParams();
            }
        }
    };

    /**
     * Only records the index in params. No render starts from here; applyParams or the select
     * listener does that.
     */
    private ThumbnailAdapter.OnValueChangeListener onTextureValueChangeListener = new ThumbnailAdapter.OnValueChangeListener(){

        @Override
        public void onValueChanged(int value){
            params.textureIndex = value;
        }
    };

    private ThumbnailAdapter.OnValueChangeListener onOverlayValueChangeListener = new ThumbnailAdapter.OnValueChangeListener(){

        @Override
        public void onValueChanged(int value){
            params.overlayIndex = value;
        }
    };

    public static EffectFragment newInstance() {
        return new EffectFragment();
    }

    /**
     * Stores the activity as both context and activity so later setup has them. onActivityCreated
     * assigns them again.
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.context = getActivity();
        this.activity = getActivity();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // params come from the saved state first. Without saved state, the bundle from getArguments() is used
        // if present. If neither gives params, a fresh EffectParams is made. The key must match
        // the one written in onSaveInstanceState.
        if(savedInstanceState==null)
        {
            if(getArguments() != null){
                // The arguments bundle is read through the same variable, only to pull params out
                // of it.
                savedInstanceState = getArguments();
                params = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
            }
        }
        else {
            params = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        }

        // create params if null.
        if(params == null){
            params = new EffectParams();
        }
        context = getActivity();
        activity = getActivity();

        // Runs on every activity creation, so the static paints are rebuilt each time.
        initFilterPaints();

        setupAdapters();

        panelSwitcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);
        panelFlipper = (ViewFlipper) getView().findViewById(R.id.control_container);
        slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left_for_start);
        slideOutLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left_for_exit);
        slideInRight = AnimationUtils.loadAnimation(activity, R.anim.slide_left_to_right_for_start);
        slideOutRight = AnimationUtils.loadAnimation(activity, R.anim.slide_left_to_right_for_exit);
        titleLabel = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);

        showPanel(defaultPanel);
        // showPanel has just shown child 0. This call then shows child 1 on first display.
        panelSwitcher.setDisplayedChild(1);
        updateTitle(defaultPanel);

        if(loadedListener != null){
            loadedListener.onLoaded();
        }

        if(doneListener != null){
            this.doneListener.onDone();
        }

        // Cleared last so that later showPanel calls report steps to stepListener.
        firstLoad = false;
    }

    public void notifyResult() {
        if(this.resultListener != null){
            resultListener.onResult();
        }
    }

    /**
     * Builds the texture and overlay strips from sourceBitmap and the resource arrays in
     * EffectLibrary. It then restores their selections from params, so params must already be set.
     * It calls getView(), so it works only after onCreateView.
     */
    public final void setupAdapters() {
        textureAdapter = new ThumbnailAdapter(sourceBitmap, EffectLibrary.textureResources, this.onTextureSelectListener, R.color.bg_main4, R.color.red_main, loadDelay, EffectLibrary.createPreviews(activity), getContext(), 10);
        textureAdapter.setOnValueChangeListener(this.onTextureValueChangeListener);
        overlayAdapter = new ThumbnailAdapter(sourceBitmap, EffectLibrary.overlayResources, this.onOverlaySelectListener, R.color.bg_main4, R.color.red_main, loadDelay, EffectLibrary.createPreviews(activity), getContext(), 20);
        overlayAdapter.setOnValueChangeListener(this.onOverlayValueChangeListener);

        RecyclerView textureRecyclerView = (RecyclerView) getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager textureLinearLayoutManager = new LinearLayoutManager(context);
        textureLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textureRecyclerView.setLayoutManager(textureLinearLayoutManager);
        textureRecyclerView.setAdapter(textureAdapter);
        DefaultItemAnimator textureAnimator = new DefaultItemAnimator();
        textureRecyclerView.setItemAnimator(textureAnimator);

        RecyclerView overlayRecyclerView = (RecyclerView) getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager overlayLinearLayoutManager = new LinearLayoutManager(context);
        overlayLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        overlayRecyclerView.setLayoutManager(overlayLinearLayoutManager);
        overlayRecyclerView.setAdapter(overlayAdapter);
        DefaultItemAnimator overlayAnimator = new DefaultItemAnimator();
        overlayRecyclerView.setItemAnimator(overlayAnimator);

        // Selecting from params makes a restored or passed-in state show its choices without a
        // tap.
        textureAdapter.setSelectedPosition(params.textureIndex);
        overlayAdapter.setSelectedPosition(params.overlayIndex);

    }

    /**
     * The adapters' selections take priority: they overwrite params before the render starts, so
     * whatever is highlighted is what gets drawn.
     */
    public void applyParams(){

        if(textureAdapter != null){
            this.params.textureIndex = textureAdapter.getSelectedPosition();
        }

        if(overlayAdapter != null){
            this.params.overlayIndex = overlayAdapter.getSelectedPosition();
        }

        startRenderTask();
    }

    // restores the snapshot taken before editing.
    public final void revertEdits() {
        // Copies defaultParams back into params. Selections are updated and
        // a render started only when the two differ.
        if(this.params.isDifferent(defaultParams)){
            this.params.copyFrom(defaultParams);

            textureAdapter.setSelectedPosition(params.textureIndex);
            overlayAdapter.setSelectedPosition(params.overlayIndex);
            startRenderTask();
        }
    }

    public void startRenderTask(){
        // At most one RenderTask runs at a time. A call made while one is RUNNING is kept pending,
        // and that render starts a new one when it ends, so the last parameters are rendered.
        if(renderTask == null || renderTask.getStatus() != BackgroundTask.Status.RUNNING){
            // Cleared before the new task starts, so a request made while this task runs sets it
            // again and triggers exactly one follow-up render.
            renderPending = false;
            renderTask = new RenderTask();
            try{
                renderTask.execute();
            }catch(Exception e){}
        }else{
            renderPending = true;
        }
    }

    /**
     * Clears params, then runs the refresh hook, updates the strip selections and renders.
     */
    public void resetFilters(){
        params.reset();
        refreshAll();
    }

    /**
     * Unlike resetFilters, this clears params and selections but starts no render.
     */
    public void resetAndRefresh(){
        params.reset();
        updateAdapterSelections();
        onRefresh();
    }

    public void refreshAll(){
        onRefresh();
        updateAdapterSelections();
        startRenderTask();
    }

    /**
     * Empty here. refreshAll and resetAndRefresh call it before or after updating selections.
     */
    public void onRefresh(){}

    public void updateAdapterSelections(){
        if(textureAdapter != null){
            textureAdapter.setSelectedPosition(params.textureIndex);
        }

        if(overlayAdapter != null){
            overlayAdapter.setSelectedPosition(params.overlayIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);
        LinearLayout navigationLayout = rootView.findViewById(R.id.ll_fragment_effect_navigation);
        navigationLayout.setVisibility((navVisible) ? View.VISIBLE : View.GONE);

        fitButton = rootView.findViewById(R.id.btn_filter_change_style);
        styleLayout = rootView.findViewById(R.id.rlt_filter_change_style);
        tabLayout = rootView.findViewById(R.id.tabLayoutFilter);

        FileUtils.setupTabLayout(tabLayout, this.context);
        setupTabs(tabLayout);

        resetButton = rootView.findViewById(R.id.btn_toggle_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(R.id.button_filter_reset);
            }
        });

        filterSeekBar= rootView.findViewById(R.id.skb_filter_transparent);
        beautySeekBar= rootView.findViewById(R.id.beauty_filter_transparent);
        textureSeekBar= rootView.findViewById(R.id.texture_filter_transparent);

        overlayLayout = rootView.findViewById(R.id.llOverlay);
        beautyLayout = rootView.findViewById(R.id.llBeauty);
        textureLayout = rootView.findViewById(R.id.llTexture);

        FileUtils.styleSeekBar(activity, filterSeekBar);
        // Throttled: onProgressChanged applies a value only when 350 ms have passed since the last
        // applied value or the touch start. For example, with a drag starting at 0 ms, changes at
        // 200 and 300 ms are dropped, 400 ms applies and restarts the clock, and 600 ms is
        // dropped. onStopTrackingTouch always applies the final position.
        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(System.currentTimeMillis() - lastSeekTime > 350) {
                    lastSeekTime = System.currentTimeMillis();
                    progress = seekBar.getProgress();
                    setOverlayAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // lastSeekTime is shared by all three seek bars, so touching one also resets the
                // throttle window of the others.
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                setOverlayAlpha(value);
            }
        });

        // The button label reflects fitMode: "Fit" when stretching per axis, "Scale" when scaling
        // evenly.
        if (fitMode) {
            this.fitButton.setText("Fit");
        } else {
            this.fitButton.setText("Scale");
        }

        FileUtils.styleSeekBar(activity, textureSeekBar);
        textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The texture bar uses a 400 ms window instead of 350 ms, and otherwise throttles
                // the same way.
                if(System.currentTimeMillis() - lastSeekTime > 400) {
                    lastSeekTime = System.currentTimeMillis();
                    progress = seekBar.getProgress();
                    setTextureAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                setTextureAlpha(value);
            }
        });

        FileUtils.styleSeekBar(activity, beautySeekBar);
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(System.currentTimeMillis() - lastSeekTime > 350) {
                    lastSeekTime = System.currentTimeMillis();
                    // The filter bar does not re-render. It fades the current workingBitmap into a
                    // new bitmap and passes it to the listener, so it needs workingBitmap and
                    // bitmapListener to be set.
                    Bitmap renderBitmap = blendWithAlpha(workingBitmap, progress);
                    EffectFragment.this.bitmapListener.onBitmapChanged(renderBitmap);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                Bitmap renderBitmap = blendWithAlpha(workingBitmap, value);
                EffectFragment.this.bitmapListener.onBitmapChanged(renderBitmap);
            }
        });

        // All alpha rows start hidden until a strip has a non-zero selection.
        overlayLayout.setVisibility(View.INVISIBLE);
        beautyLayout.setVisibility(View.INVISIBLE);
        textureLayout.setVisibility(View.INVISIBLE);

        return rootView;
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of the input, with the input drawn at the given
     * alpha. Paint.setAlpha takes 0 to 255, so 255 copies the pixels unchanged and 128 gives about
     * half opacity. The input bitmap is not modified.
     */
    public Bitmap blendWithAlpha(Bitmap bitmap, int alpha) {
        Bitmap newBitmap = Bitmap.createBitmap (bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(newBitmap);

        // draw transparent
        c.drawARGB(0, 0, 0, 0);

        Paint paint = new Paint();
        paint.setAlpha(alpha);

        c.drawBitmap(bitmap, 0, 0, paint);

        return newBitmap;
    }

    /**
     * Tab positions 0, 1 and 2 map to the light, texture and filter button ids through
     * onButtonClick, so the tab order in the layout must match. Other positions do nothing.
     */
    public final void setupTabs(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                switch (position) {
                    case 0:
                        EffectFragment.this.onButtonClick(R.id.button_light);
                        break;
                    case 1:
                        EffectFragment.this.onButtonClick(R.id.button_texture);
                        break;
                    case 2:
                        EffectFragment.this.onButtonClick(R.id.button_beauty_filter);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    public void setBitmapListener(OnBitmapListener listener){
        this.bitmapListener = listener;
    }

    public void setIndexListener(OnIndexListener listener){
        this.indexListener = listener;
    }

    public void setEventListener(EffectCallbacks.OnEventListener listener){
    }

    public void setStepListener(EffectCallbacks.OnStepListener listener){
        this.stepListener = listener;
    }

    /**
     * Copies into the existing params object, which must already exist from attachActivity or onActivityCreated.
     * It then re-renders.
     */
    public void setParams(EffectParams params){
        // Copies the fields into the existing object rather than replacing it, so other holders of
        // params see the change.
        this.params.copyFrom(params);
        refreshAll();
    }

    /**
     * Takes effect only at the next render. Nothing is redrawn here.
     */
    public void setBlend(boolean hasBlend, int blendMode){
        this.hasBlend = hasBlend;
        this.blendMode = blendMode;
    }

    public void attachActivity(Activity act){
        this.activity = act;
        this.context = act;
        // Replaces params with a fresh object, which discards any selection held before.
        this.params = new EffectParams();
    }

    /**
     * Dereferences the bitmap at once, so a null argument throws NullPointerException. Clearing
     * workingBitmap makes applyEffectAt copy the new source before applying a filter.
     */
    public void setSourceBitmap(Bitmap sourceBitmap){
        this.sourceBitmap = sourceBitmap;
        sourceWidth = this.sourceBitmap.getWidth();
        sourceHeight = this.sourceBitmap.getHeight();
        workingBitmap = null;
    }

    /**
     * Also releases cachedBitmap, unless it is already recycled, and nulls the reference.
     */
    public void replaceSource(Bitmap sourceBitmap){
        setSourceBitmap(sourceBitmap);
        if(cachedBitmap != null && !cachedBitmap.isRecycled()){
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
    }

    /**
     * which is a filter index where -1 means no filter, matching the position minus one used by
     * the filter strip. Values below -1 are ignored. The filter is applied only when both overlay
     * and texture are 0; otherwise nothing is delivered.
     */
    public void applyEffectAt(int which, EffectParams p){
        if(which < -1){
            return;
        }

        if(p.overlayIndex == 0 && p.textureIndex == 0){
            if(which == -1){
                // With no filter, the source bitmap itself is sent to the listener, not a copy.
                bitmapListener.onBitmapChanged(sourceBitmap);
            }else{
                // Unlike a strip tap, this reuses workingBitmap when one exists and copies the
                // source only when it is null.
                if(workingBitmap == null){
                    workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                List<d.l.a.e.a_2> filters = d.l.a.a_2.i(context);
                d.l.a.e.a_2 filterItem = filters.get(which);
                Bitmap newBitmap = filterItem.a(workingBitmap);
                bitmapListener.onBitmapChanged(newBitmap);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before the view exists, so the cache is cleared before any thumbnails load.
        if(needsCacheClear){
            EffectLibrary.clearCache(getActivity());
        }
    }

    /**
     * Shared throttle clock for all three seek bars. The static accessors below also read and
     * write it.
     */
    public long lastSeekTime = 0L;
    public boolean lightPanelOpen = true;
    /**
     * new Handler() binds to the calling thread's Looper, so the work runs later on that thread,
     * which must have a Looper. The runnable builds a filter list with an extra "None" entry at
     * position 0, stores one FilterEntry per filter in EffectStore, using mResizedBitmap as every
     * thumbnail, and then builds the filter strip. It calls getView(), so the view must still
     * exist when it runs.
     */
    public void loadFilterLibrary(Bitmap mResizedBitmap) {

        Handler main = new Handler();
        main.post(new Runnable() {

            @Override
            public void run() {
                List<d.l.a.e.a_2> filterList = d.l.a.a_2.i(EffectFragment.this.context);
                d.l.a.e.a_2 nFilterItem = new d.l.a.e.a_2();
                nFilterItem.a("None");
                nFilterItem.a(new d.l.a.e.d.a_2(0));

                // Inserting at 0 shifts every real filter up by one. This is why clicks and
                // applyEffectAt use position minus one.
                filterList.add(0, nFilterItem);

                // Clears the store first, so repeated calls do not add the entries twice.
                EffectStore.clear();
                if (filterList != null && filterList.size() > 0) {
                    final List<d.l.a.e.a_2> filters = new ArrayList<>(filterList);

                    for (d.l.a.e.a_2 filter : filters) {
                        FilterEntry v = new FilterEntry();
                        v.image = mResizedBitmap;
                        v.filter = filter;
                        EffectStore.add(v);
                    }

                    final List<FilterEntry> beautyEntries = EffectStore.getEntries(EffectFragment.this.context);
                    LinearLayoutManager beautyLayoutManager = new LinearLayoutManager(EffectFragment.this.context);
                    beautyLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    final RecyclerView beautyRecyclerView = (RecyclerView) getView().findViewById(R.id.beauty_RecyclerView);
                    beautyRecyclerView.setLayoutManager(beautyLayoutManager);
                    OnItemClickListener beautyClickListener = new OnItemClickListener() {
                        @Override
                        public void onItemClick(FilterEntry v, d.l.a.e.a_2 filter, int position) {
                            LinearLayout beautyLayout = EffectFragment.getBeautyLayout(EffectFragment.this);
                            // Position 0 hides all alpha rows. Any other position shows the filter
                            // row and sets the overlay and texture back to 0, because
                            // applyEffectAt only applies a filter when both are 0.
                            if(position == 0) {
                                beautyLayout.setVisibility(View.INVISIBLE);
                                EffectFragment.getOverlayLayout(EffectFragment.this).setVisibility(View.INVISIBLE);
                                EffectFragment.getTextureLayout(EffectFragment.this).setVisibility(View.INVISIBLE);
                            }else {
                                beautyLayout.setVisibility(View.VISIBLE);
                                params.overlayIndex = (0);
                                params.textureIndex = (0);
                                textureAdapter.setSelectedPosition(params.textureIndex);
                                overlayAdapter.setSelectedPosition(params.overlayIndex);
                            }
                            // A new filter starts at full opacity on the fade bar.
                            beautySeekBar.setProgress(255);
                            // A fresh copy on every tap means filters never stack on one another's
                            // output.
                            workingBitmap = EffectFragment.getSourceBitmap(EffectFragment.this).copy(Bitmap.Config.ARGB_8888, true);
                            Bitmap filteredBitmap = filter.a(workingBitmap);
                            bitmapListener.onBitmapChanged(filteredBitmap);
                            if (indexListener != null) {
                                indexListener.onIndexChanged(position - 1);
                            }
                        }
                    };
                    EffectFragment.setBeautyAdapter(EffectFragment.this, new EffectAdapter(beautyEntries, EffectFragment.this.context, beautyClickListener));
                    beautyRecyclerView.setAdapter(EffectFragment.getBeautyAdapter(EffectFragment.this));
                    DefaultItemAnimator animator = new DefaultItemAnimator();
                    beautyRecyclerView.setItemAnimator(animator);
                    if (EffectFragment.getBeautyAdapter(EffectFragment.this) != null) {
                        // Re-applies the current selection once the strip exists. For example, a
                        // selected position of 0 calls applyEffectAt(-1) and shows the source,
                        // while position 3 applies filter index 2.
                        EffectFragment.getBeautyAdapter(EffectFragment.this).setSelectedPosition(EffectFragment.getBeautyAdapter(EffectFragment.this).getSelectedPosition());
                        applyEffectAt(EffectFragment.getBeautyAdapter(EffectFragment.this).getSelectedPosition() - 1, params);
                    }
                    EffectFragment.getBeautyAdapter(EffectFragment.this).refresh();

                }
            }
        });
    }

    public static boolean isForceRender(EffectFragment effectFragment) {
        return effectFragment.forceRender;
    }

    public static LinearLayout getBeautyLayout(EffectFragment effectFragment) {
        return effectFragment.beautyLayout;
    }

    public static LinearLayout getOverlayLayout(EffectFragment effectFragment) {
        return effectFragment.overlayLayout;
    }

    public static LinearLayout getTextureLayout(EffectFragment effectFragment) {
        return effectFragment.textureLayout;
    }

    public static EffectAdapter setBeautyAdapter(EffectFragment effectFragment, EffectAdapter effectAdapter) {
        effectFragment.beautyAdapter = effectAdapter;
        return effectAdapter;
    }

    public static long setLastSeekTime(EffectFragment effectFragment, long j) {
        effectFragment.lastSeekTime = j;
        return j;
    }

    public static long getLastSeekTime(EffectFragment effectFragment) {
        return effectFragment.lastSeekTime;
    }

    public static EffectAdapter getBeautyAdapter(EffectFragment effectFragment) {
        return effectFragment.beautyAdapter;
    }

    public static Bitmap getSourceBitmap(EffectFragment effectFragment) {
        return effectFragment.sourceBitmap;
    }

    public static boolean isFitMode(EffectFragment effectFragment) {
        return effectFragment.fitMode;
    }

    public static int getBlendMode(EffectFragment effectFragment) {
        return effectFragment.blendMode;
    }

    public static boolean hasBlend(EffectFragment effectFragment) {
        return effectFragment.hasBlend;
    }

    /**
     * Inner class, so it reads the fragment's sourceBitmap, params and paints from the background
     * thread and writes workingBitmap only in onPostExecute.
     */
    public class RenderTask extends BackgroundTask<Void, Void, Void> {
        public Bitmap rendered;

        @Override
        public void onPreExecute() {
            // Runs on the main thread before the background work.
            rendering = true;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Rendering goes ahead only when isAdded() holds or forceRender is set. Otherwise the flag
            // is cleared and nothing is drawn or delivered.
            if(isAdded() || forceRender){
                // Each render draws into its own mutable ARGB_8888 copy of the source, so it starts
                // from the original pixels rather than stacking on the previous result, and the
                // main thread, which reads and replaces workingBitmap, only gets it when done.
                Bitmap target = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

                // Checked again after the copy, because the fragment can be detached while the
                // copy is made.
                if(isAdded() || forceRender){
                    renderFilters(target);
                    rendered = target;
                    return null;
                }
                cancel(true);
            }

            rendering = false;
            return null;
        }

        @Override
        public void onPostExecute(Void nothing){
            rendering = false;
            if(isAdded() || forceRender){
                // Delivered only if the fragment is still added, or forceRender is set. Otherwise
                // the rendered bitmap is dropped.
                workingBitmap = rendered;
                bitmapListener.onBitmapReady(workingBitmap);
            }
            // Runs whether or not the result was delivered, so a queued request is never lost.
            if(renderPending){
                startRenderTask();
            }
        }

        /**
         * Layers are drawn in a fixed order, overlay first and texture second, so the texture
         * blends over the overlaid image.
         */
        public void renderFilters(Bitmap targetBitmap){
            // textures and overlays.
            // create overlay bitmap
            Bitmap overlayBitmap;
            if(hasBlend){
                overlayBitmap = loadPattern(getBlendMode(EffectFragment.this));
            }else{
                overlayBitmap = loadOverlayBitmap(params.overlayIndex);
            }

            // draw overlay
            if(overlayBitmap != null && !overlayBitmap.isRecycled() && (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 || EffectFragment.toBlendIndex(overlayAdapter.getSelectedPosition()) != 0) ){
                // The mode comes from toBlendIndex(overlayIndex): overlay index 2 gives 2, which
                // draws with no xfermode, and any other index gives 1, which draws with SCREEN.
                drawOverlay(overlayBitmap, targetBitmap, EffectFragment.toBlendIndex(params.overlayIndex), isFitMode(EffectFragment.this));
            }

            // draw blend texture
            drawBlendLayer(targetBitmap, params.textureIndex, false);

            // update canvas
            Canvas canvas = new Canvas(targetBitmap);
            canvas.drawBitmap(targetBitmap, 0, 0, new Paint());
        }
    }

    /**
     * Takes a drawable resource id. no_pattern_frame returns null, which renderFilters skips.
     */
    public Bitmap loadPattern(int resource){

        Bitmap newBitmap;

        if(resource == R.drawable.no_pattern_frame){
            newBitmap = null;
        }else{
            // create options
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A memory score above 1.024E07 decodes at full size. Otherwise inSampleSize 2 halves
            // each side, so a 2000x1500 drawable decodes to 1000x750, a quarter of the pixels.
            options.inSampleSize = (EffectLibrary.getMemoryScore() > 1.024E07) ? 1 : 2;
            newBitmap = BitmapFactory.decodeResource(activity.getResources(), resource, options);

            // keep the bitmap in ARGB_8888.
            if(newBitmap.getConfig() != Bitmap.Config.ARGB_8888){
                Bitmap temp = newBitmap.copy(Bitmap.Config.ARGB_8888, false);
                if(temp != newBitmap){
                    newBitmap.recycle();
                }
                newBitmap = temp;
            }

            // ensure that orientation is correct for source image.
            int width = newBitmap.getWidth();
            int height = newBitmap.getHeight();

            // Rotates when the source and the pattern disagree in orientation. For example, a
            // 1080x1920 portrait source with a 1600x1200 pattern gets a 1200x1600 pattern. A
            // square source or a square pattern is never rotated.
            if((sourceHeight > sourceWidth && height < width) ||
                    (sourceHeight < sourceWidth && height > width))
            {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
                if(rotatedBitmap != newBitmap){
                    newBitmap.recycle();
                }
                newBitmap = rotatedBitmap;
            }
        }

        return newBitmap;
    }

    /**
     * Index 0 and out-of-range indices return null, so no overlay is drawn. Other indices are
     * decoded, converted and rotated in the same way as loadPattern.
     */
    public Bitmap loadOverlayBitmap(int overlayIndex){

        // create overlay bitmap
        int resource;
        Bitmap newBitmap = null;

        // create options
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = (EffectLibrary.getMemoryScore() > 1.024E07) ? 1 : 2;

        // decode bitmap
        if(overlayIndex > 0 && overlayIndex < EffectLibrary.overlayResources.length){
            resource = EffectLibrary.overlayResources[overlayIndex];
            newBitmap = BitmapFactory.decodeResource(activity.getResources(), resource, options);

            // keep the bitmap in ARGB_8888.
            if(newBitmap.getConfig() != Bitmap.Config.ARGB_8888){
                Bitmap temp = newBitmap.copy(Bitmap.Config.ARGB_8888, false);
                if(temp != newBitmap){
                    newBitmap.recycle();
                }
                newBitmap = temp;
            }

            // ensure that orientation is correct for source image.
            int width = newBitmap.getWidth();
            int height = newBitmap.getHeight();

            if((sourceHeight > sourceWidth && height < width) ||
                    (sourceHeight < sourceWidth && height > width))
            {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
                if(rotatedBitmap != newBitmap){
                    newBitmap.recycle();
                }
                newBitmap = rotatedBitmap;
            }
        }

        return  newBitmap;
    }

    @SuppressLint("NewApi")
    public void drawOverlay(Bitmap overlayBitmap, Bitmap targetBitmap, int blendMode, boolean fitMode){
        filterPaint.setFilterBitmap(true);
        PorterDuff.Mode mode = blendMode == 0 ? PorterDuff.Mode.OVERLAY : PorterDuff.Mode.SCREEN;
        PorterDuffXfermode mPorterDuffXfermode = new PorterDuffXfermode(mode);
        if (blendMode == 2) {
            mPorterDuffXfermode = null;
        }
        filterPaint.setXfermode(mPorterDuffXfermode);
        Matrix matrix = new Matrix();
        float scaleX = (float)targetBitmap.getWidth()/overlayBitmap.getWidth();
        float scaleY = (float)targetBitmap.getHeight()/overlayBitmap.getHeight();
        matrix.reset();
        Canvas canvas = new Canvas(targetBitmap);
        if(fitMode){
            matrix.postScale(scaleX, scaleY);
        }else{
            float maxScale = Math.max(scaleX, scaleY);
            matrix.postScale(maxScale, maxScale);
        }
        canvas.drawBitmap(overlayBitmap, matrix, filterPaint);
    }

    /**
     * Maps 2 to 2 and every other value to 1, never 0.
     */
    public static int toBlendIndex(int index) {
        if (index == 2) {
            return 2;
        }
        return 1;
    }

    @SuppressLint("NewApi")
    public void drawBlendLayer(Bitmap targetBitmap, int textureIndex, boolean fullSize){
        if(textureIndex != 0 && (isAdded() || forceRender)){
            PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
            if (EffectLibrary.blendModes[textureIndex] == EffectLibrary.MODE_MULTIPLY) {
                mode = PorterDuff.Mode.MULTIPLY;
            } else if (EffectLibrary.blendModes[textureIndex] == EffectLibrary.MODE_OVERLAY && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mode = PorterDuff.Mode.OVERLAY;
            } else if (EffectLibrary.blendModes[textureIndex] == EffectLibrary.MODE_OVERLAY && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mode = PorterDuff.Mode.MULTIPLY;
            }
            blendPaint.setXfermode(new PorterDuffXfermode(mode));

            Matrix matrix = new Matrix();
            Bitmap blendTextureBitmap;

            // create options
            BitmapFactory.Options options;
            // fullSize decodes with default options, so at full resolution and without the
            // memory-based subsampling.
            if(fullSize){
                blendTextureBitmap = BitmapFactory.decodeResource(activity.getResources(), EffectLibrary.textureResources[textureIndex]);
            }else{
                options = new BitmapFactory.Options();
                options.inSampleSize = (EffectLibrary.getMemoryScore() > 1.024E07) ? 1 : 2;
                blendTextureBitmap = BitmapFactory.decodeResource(activity.getResources(), EffectLibrary.textureResources[textureIndex], options);
            }

            float scaleX = (float)targetBitmap.getWidth()/blendTextureBitmap.getWidth();
            float scaleY = (float)targetBitmap.getHeight()/blendTextureBitmap.getHeight();
            matrix.reset();

            Canvas canvas = new Canvas(targetBitmap);
            matrix.postScale(scaleX, scaleY);
            canvas.drawBitmap(blendTextureBitmap, matrix, blendPaint);

            if(blendTextureBitmap != null && targetBitmap != blendTextureBitmap){
                blendTextureBitmap.recycle();
            }
        }
    }

    public interface OnIndexListener {
        void onIndexChanged(int position);
    }

    /**
     * onBitmapReady receives finished RenderTask results. onBitmapChanged receives filter-strip
     * results and filter-bar fades. Both must be handled, and bitmapListener is called without a
     * null check on most paths.
     */
    public static interface OnBitmapListener {
        void onBitmapReady(Bitmap bitmap);
        void onBitmapChanged(Bitmap bitmap);
    }

    /**
     * Passes the new thumbnail source to both strips. Either may be null before setupAdapters
     * runs.
     */
    public void updateAdapterBitmap(Bitmap bmp){
        if(overlayAdapter != null){
            overlayAdapter.setBitmap(bmp);
        }
        if(textureAdapter != null){
            textureAdapter.setBitmap(bmp);
        }
    }

    /**
     * Maps panel numbers to button indices as showPanel titles them: 3 maps to 1, 2 to 0 and 5 to
     * 2. Panels 0 and 1 are used as given; the others return "Effect". panelButtons must already
     * exist, which updateTitle ensures.
     */
    public String getEffectName(int which){
        if(which == 3){
            which = 1;
        }else if(which == 2){
            which = 0;
        }else if(which == 5){
            which = 2;
        }
        if(which >= 0 && which < panelButtons.length){
            return panelButtons[which].getText().toString();
        }else{
            return "Effect";
        }
    }

    /**
     * Saves params under the same key that onActivityCreated reads.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable(getString(R.string.effect_parameter_bundle_name), params);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Every id except cancel first snapshots params into defaultParams, so cancel restores the
     * state from the most recent button press and resets the filter fade bar to 255. The panel ids
     * then switch panels and show an alpha row only when that strip has a non-zero selection.
     */
    public void onButtonClick(int id){
        if (id != R.id.button_lib_cancel) {
            this.defaultParams.copyFrom(this.params);
            this.beautySeekBar.setProgress(255);
        }
        if (id == R.id.button_light) {
            this.styleLayout.setVisibility(View.VISIBLE);
            showPanel(2);
            if (this.overlayAdapter != null) {
                if (this.overlayAdapter.getSelectedPosition() == 0) {
                    this.beautyLayout.setVisibility(View.INVISIBLE);
                    this.overlayLayout.setVisibility(View.INVISIBLE);
                    this.textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    this.overlayLayout.setVisibility(View.VISIBLE);
                }
            }
            lightPanelOpen = false;
        } else if (id == R.id.button_texture) {
            this.styleLayout.setVisibility(View.GONE);
            showPanel(3);
            if (this.textureAdapter != null) {
                if (this.textureAdapter.getSelectedPosition() == 0) {
                    this.beautyLayout.setVisibility(View.INVISIBLE);
                    this.overlayLayout.setVisibility(View.INVISIBLE);
                    this.textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    this.textureLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.button_beauty_filter) {
            this.styleLayout.setVisibility(View.GONE);
            showPanel(5);
            if (this.beautyAdapter != null) {
                // -1 covers a filter strip with no selection yet, which is treated the same as
                // "None".
                if (this.beautyAdapter.getSelectedPosition() == 0 || this.beautyAdapter.getSelectedPosition() == -1) {
                    this.beautyLayout.setVisibility(View.INVISIBLE);
                    this.overlayLayout.setVisibility(View.INVISIBLE);
                    this.textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    this.beautyLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.button_filter_reset) {
            // The fade bar is set to 255 again after the reset and re-render.
            resetFilters();
            this.beautySeekBar.setProgress(255);
        } else if (id == R.id.button_lib_cancel) {
            revertEdits();
            // Cancel restores the snapshot before switching back to child 1. Ok keeps the edits.
            panelSwitcher.setDisplayedChild(1);
        } else if (id == R.id.button_lib_ok) {
            panelSwitcher.setDisplayedChild(1);
        } else if (id == R.id.btn_filter_change_style) {
            // Toggles the overlay scaling and re-renders so the change shows at once.
            if (fitMode) {
                fitMode = false;
                fitButton.setText("Scale");
            } else {
                fitMode = true;
                fitButton.setText("Fit");
            }
            refreshAll();
        }
    }

    /**
     * Reports the step first, then shows child 0 of the switcher and picks in and out animations
     * from the direction of travel. Requesting the panel already shown returns after the title
     * update without animating. The separate checks never overlap, because each compares
     * panel_index with a different value.
     */
    public void showPanel(int panel_index){

        // keep track of panel changes.
        if(!firstLoad && stepListener != null){
            stepListener.onStep(panel_index);
        }

        // update view switcher
        panelSwitcher.setDisplayedChild(0);

        // check which panel we are on.
        int currentPanel = panelFlipper.getDisplayedChild();

        if(panel_index == 0){
            // update title.
            updateTitle(0);

            // if already showing this panel then ignore.
            if(currentPanel == 0){
                return;
            }else{
                panelFlipper.setInAnimation(slideInLeft);
                panelFlipper.setOutAnimation(slideOutRight);
                panelFlipper.setDisplayedChild(0);
            }
        }

        if(panel_index == 1){
            // update title.
            updateTitle(1);

            // if already showing this panel then ignore.
            if(currentPanel == 1){
                return;
            }else{
                // determine direction we are going, then slide in/out to give some motion.
                if(currentPanel == 0){
                    panelFlipper.setInAnimation(slideInRight);
                    panelFlipper.setOutAnimation(slideOutLeft);
                }else{
                    panelFlipper.setInAnimation(slideInLeft);
                    panelFlipper.setOutAnimation(slideOutRight);
                }
                panelFlipper.setDisplayedChild(1);
            }
        }

        if(panel_index == 2){
            // update title.
            updateTitle(0);

            // if already showing this panel then ignore.
            if(currentPanel == 2){
                return;
            }else{
                // determine direction we are going, then slide in/out to give some motion.
                if(currentPanel > 2){
                    panelFlipper.setInAnimation(slideInRight);
                    panelFlipper.setOutAnimation(slideOutRight);
                }
                panelFlipper.setDisplayedChild(2);
            }
        }

        if(panel_index == 3){
            // update title.
            updateTitle(1);

            // if already showing this panel then ignore.
            if(currentPanel == 3){
                return;
            }else{
                // determine direction we are going, then slide in/out to give some motion.
                if(currentPanel > 3){
                    panelFlipper.setInAnimation(slideInRight);
                    panelFlipper.setOutAnimation(slideOutRight);
                }else if(currentPanel < 3){
                    panelFlipper.setInAnimation(slideInLeft);
                    panelFlipper.setOutAnimation(slideOutLeft);
                }
                panelFlipper.setDisplayedChild(3);
            }
        }

        if(panel_index == 5){
            // update title.
            updateTitle(2);

            // if already showing this panel then ignore.
            if(currentPanel == 5){
                return;
            }else{
                // determine direction we are going, then slide in/out to give some motion.
                if(currentPanel > 5){
                    panelFlipper.setInAnimation(slideInRight);
                    panelFlipper.setOutAnimation(slideOutRight);
                }else if(currentPanel < 5){
                    panelFlipper.setInAnimation(slideInLeft);
                    panelFlipper.setOutAnimation(slideOutLeft);
                }
                panelFlipper.setDisplayedChild(5);
            }
        }

        if(panel_index == 4 || panel_index == 6 || panel_index == 7 || panel_index == 8 || panel_index == 9 || panel_index == 10 || panel_index == 11 || panel_index == 12){
            // these panels have no button of their own, so the title stays.
            updateTitle(-1);

            // if already showing this panel then ignore.
            if(currentPanel == 4){
                return;
            }else{

                panelFlipper.setInAnimation(slideInRight);
                panelFlipper.setOutAnimation(slideOutLeft);
                panelFlipper.setDisplayedChild(4);
            }
        }
    }


    /**
     * Takes a button index from 0 to 2, not a panel number. A negative index leaves the title
     * unchanged. It calls getView(), so the first call must come after the view exists.
     */
    public final void updateTitle(int whichPanel){

        if(panelButtons == null){
            panelButtons = new Button[3];
            panelButtons[0] = (Button) getView().findViewById(R.id.button_light);
            panelButtons[1] = (Button) getView().findViewById(R.id.button_texture);
            panelButtons[2] = (Button) getView().findViewById(R.id.button_beauty_filter);
        }

        if(whichPanel >= 0){
            titleLabel.setText(panelButtons[whichPanel].getText());
        }
    }

    /**
     * Paint alpha runs from 0 to 255. refreshAll redraws the whole stack with the new overlay
     * alpha.
     */
    public void setOverlayAlpha(int alpha) {
        filterPaint.setAlpha(alpha);
        refreshAll();
    }

    /**
     * Same as setOverlayAlpha, for the texture layer.
     */
    public void setTextureAlpha(int alpha) {
        blendPaint.setAlpha(alpha);
        refreshAll();
    }

    public void setFastMode(boolean fastMode){
        // A static flag, so it changes the freeLimit check in the select listeners of every
        // instance.
        EffectLibrary.fastMode = fastMode;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public void setForceRenderFlag(boolean forceRenderFlag) {
        // Lets rendering continue while the fragment is not added.
        this.forceRender = forceRenderFlag;
    }

    public void setNavVisible(boolean navVisible) {
        this.navVisible = navVisible;
    }
}
