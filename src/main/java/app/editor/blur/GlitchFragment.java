/*
 * Applies one of several image effects to a bitmap and hands back the result. A horizontal
 * RecyclerView shows thumbnails that EffectAdapter requests from previewProvider, which renders
 * each one on the small previewBitmap. Picking a thumbnail sets the mode on the full-size
 * EffectView, and a SeekBar adjusts its translate value. setBitmap must run before onCreateView,
 * and onCreateView calls initAdapter, then bindViews, then bindListeners, because each step uses
 * fields the previous one set. Save passes the EffectView result to listener.onBitmapApplied, and
 * back reports onEditDone(false).
 */
package app.editor.blur;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.util.BitmapUtils;
import app.editor.util.DisplayUtils;
import app.editor.view.effect.EffectAdapter;
import app.editor.view.effect.EffectView;
import beautyroom.light.spiral.photo.editor2.R;

public class GlitchFragment extends Fragment
{
    /**
     * bitmap feeds the large EffectView, while previewBitmap, made by BitmapUtils.resize(bitmap,
     * 100, 100), is used only for the list thumbnails.
     */
    public Bitmap bitmap, previewBitmap;
    public MotionEraserFragment.EditListener listener;
    /**
     * Lookup table for modes: a name at index 0 to 6 maps to the mode with that number, and a name
     * at index 7 to 17 maps to its index plus 2, so modes 7 and 8 are never chosen. "Neon" at
     * index 12, for example, gives mode 14.
     */
    public static final String[] effectNames = new String[]{"RGB", "RB", "GB", "RG", "Negative", "Swirl", "Pixel", "Emboss", "Sepia", "Bulge", "Cross", "Glitch", "Neon", "Droste", "Scanline", "RedPaper", "Colortint", "TV VHS"};
    /**
     * The names shown in the list. "Cross" and "Droste" are missing, so positions differ from
     * effectNames, and onSelect turns a position into a name and matches it by string; "Neon" at
     * position 11 still gives mode 14.
     */
    public static final String[] previewEffectNames = new String[]{"RGB", "RB", "GB", "RG", "Negative", "Swirl", "Pixel", "Emboss", "Sepia", "Bulge",  "Glitch", "Neon", "Scanline", "RedPaper", "Colortint", "TV VHS"};
    public LinearLayout contentLayout;
    public EffectAdapter adapter;
    public RecyclerView effectList;
    public EffectAdapter.Provider previewProvider;
    public EffectView effectView;
    public SeekBar seekBar;
    public ImageView backButton, saveButton;
    public ImageView noneButton;
    /**
     * Applied to the slider and the EffectView at bind time and on every selection; the seek bar
     * listener never writes it back, so each new selection restores this value.
     */
    public int strength = 15;
    public int viewWidth;
    public int viewHeight;

    /**
     * Must be called before onCreateView, because addEffectView builds the main EffectView and its
     * fit matrix from bitmap.
     */
    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        previewBitmap = BitmapUtils.resize(bitmap, 100, 100);
    }

    /**
     * At density 3.0, 180 dp gives 540 px.
     */
    public final float dpToPx(float n) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, n, getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_glitch, container, false);
        initAdapter();
        bindViews(view);
        bindListeners();
        return view;
    }

    /**
     * Must run before bindViews, which passes previewProvider to the EffectAdapter constructor.
     */
    public final void initAdapter() {
        previewProvider = new EffectAdapter.Provider() {
            @Override
            public int getCount() {
                return previewEffectNames.length;
            }

            @Override
            public String nameAt(int position) {
                return GlitchFragment.previewEffectNames[position];
            }

            @Override
            public Bitmap createPreview(String effectName) {
                // Each call builds a new EffectView over the small previewBitmap with a fixed
                // translate value of 10, so thumbnails do not follow the slider.
                EffectView effectView = new EffectView(GlitchFragment.this.getContext(), GlitchFragment.this.previewBitmap);
                effectView.setTranslateValues(10);
                if (effectName.equals(GlitchFragment.effectNames[0])) {
                    effectView.setMode(0);
                } else if (effectName.equals(GlitchFragment.effectNames[1])) {
                    effectView.setMode(1);
                } else if (effectName.equals(GlitchFragment.effectNames[2])) {
                    effectView.setMode(2);
                } else if (effectName.equals(GlitchFragment.effectNames[3])) {
                    effectView.setMode(3);
                } else if (effectName.equals(GlitchFragment.effectNames[4])) {
                    effectView.setMode(4);
                } else if (effectName.equals(GlitchFragment.effectNames[5])) {
                    effectView.setMode(5);
                } else if (effectName.equals(GlitchFragment.effectNames[6])) {
                    effectView.setMode(6);
                } else if (effectName.equals(GlitchFragment.effectNames[7])) {
                    effectView.setMode(9);
                } else if (effectName.equals(GlitchFragment.effectNames[8])) {
                    effectView.setMode(10);
                } else if (effectName.equals(GlitchFragment.effectNames[9])) {
                    effectView.setMode(11);
                } else if (effectName.equals(GlitchFragment.effectNames[10])) {
                    effectView.setMode(12);
                } else if (effectName.equals(GlitchFragment.effectNames[11])) {
                    effectView.setMode(13);
                } else if (effectName.equals(GlitchFragment.effectNames[12])) {
                    effectView.setMode(14);
                } else if (effectName.equals(GlitchFragment.effectNames[13])) {
                    effectView.setMode(15);
                } else if (effectName.equals(GlitchFragment.effectNames[14])) {
                    effectView.setMode(16);
                } else if (effectName.equals(GlitchFragment.effectNames[15])) {
                    effectView.setMode(17);
                } else if (effectName.equals(GlitchFragment.effectNames[16])) {
                    effectView.setMode(18);
                } else if (effectName.equals(GlitchFragment.effectNames[17])) {
                    effectView.setMode(19);
                } else {
                    // A name not found in effectNames gets no preview and returns null.
                    return null;
                }
                return effectView.getPreview();
            }

            @Override
            public void onSelect(int position) {
                adapter.select(position);
                // setProgress notifies the listener only when the value changes, so the explicit
                // setTranslateValues keeps the effect in step even when the slider already shows
                // strength.
                seekBar.setProgress(strength);
                effectView.setTranslateValues(strength);
                String effectName = previewEffectNames[position];
                if (effectName.equals(effectNames[0]))
                    effectView.setMode(0);
                else if (effectName.equals(effectNames[1]))
                    effectView.setMode(1);
                else if (effectName.equals(effectNames[2]))
                    effectView.setMode(2);
                else if (effectName.equals(effectNames[3]))
                    effectView.setMode(3);
                else if (effectName.equals(effectNames[4]))
                    effectView.setMode(4);
                else if (effectName.equals(effectNames[5])) {
                    // Swirl overrides the default with 52 for both the slider and the effect.
                    seekBar.setProgress(52);
                    effectView.setTranslateValues(52);
                    effectView.setMode(5);
                }
                else if (effectName.equals(effectNames[6]))
                    effectView.setMode(6);
                else if (effectName.equals(effectNames[7]))
                    effectView.setMode(9);
                else if (effectName.equals(effectNames[8]))
                    effectView.setMode(10);
                else if (effectName.equals(effectNames[9]))
                    effectView.setMode(11);
                else if (effectName.equals(effectNames[10]))
                    effectView.setMode(12);
                else if (effectName.equals(effectNames[11]))
                    effectView.setMode(13);
                else if (effectName.equals(effectNames[12]))
                    effectView.setMode(14);
                else if (effectName.equals(effectNames[13]))
                    effectView.setMode(15);
                else if (effectName.equals(effectNames[14]))
                    effectView.setMode(16);
                else if (effectName.equals(effectNames[15]))
                    effectView.setMode(17);
                else if (effectName.equals(effectNames[16]))
                    effectView.setMode(18);
                else if (effectName.equals(effectNames[17]))
                    effectView.setMode(19);
                // Negative hides the slider, and every other selection shows it again.
                if (effectName.equals(effectNames[4])) {
                    seekBar.setVisibility(View.GONE);
                } else {
                    seekBar.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    public final void bindViews(View view) {
        backButton = view.findViewById(R.id.btnBack_glitch);
        saveButton = view.findViewById(R.id.btnSave_glitch);
        noneButton = view.findViewById(R.id.imvNone);
        effectList = view.findViewById(R.id.rcyGlitch);
        seekBar = view.findViewById(R.id.seekbarGlitch);
        contentLayout = view.findViewById(R.id.contentGlitch);
        adapter = new EffectAdapter(previewProvider);
        viewWidth = getResources().getDisplayMetrics().widthPixels;
        // At density 3.0 on a screen 2340 pixels tall, this leaves 2340 − 540 = 1800 pixels for
        // the image.
        viewHeight = (int) (getResources().getDisplayMetrics().heightPixels - dpToPx(180));
        seekBar.setProgress(strength);
        setupRecycler(effectList, adapter);
        // Runs after viewWidth and viewHeight are set, because the fit matrix is computed from
        // them.
        addEffectView();
    }

    public final void addEffectView() {
        effectView = new EffectView(getContext(), bitmap);
        // The matrix from DisplayUtils.createFitMatrix uses the bitmap and the view bounds to set
        // how the image sits in the content area.
        effectView.setSetUpMatrix(DisplayUtils.createFitMatrix(bitmap, viewWidth, viewHeight));
        effectView.setTranslateValues(strength);
        contentLayout.addView(effectView);
    }

    public final void setupRecycler(RecyclerView list, EffectAdapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        adapter.select(0);
    }

    public final void bindListeners() {
        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode -1 and adapter position -1 clear the effect and the list highlight
                // together.
                effectView.setMode(-1);
                adapter.select(-1);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelEdit();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save does nothing without a listener, while back goes through cancelEdit, which
                // calls the listener directly.
                if (listener != null) {
                    listener.onBitmapApplied(effectView.getResultBitmap());
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging changes only the effect's translate value and leaves strength as it is.
                effectView.setTranslateValues(progress);
            }
        });
    }

    public void cancelEdit() {
        // Reports the edit as finished without applying it; listener must be set.
        listener.onEditDone(false);
    }

    public void setListener(MotionEraserFragment.EditListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // effectView is created in onCreateView, so this assumes the fragment's view was created.
        effectView.release();
    }
}
