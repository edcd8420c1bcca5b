/*
 * Builds a blur-editing screen with three modes (focal, motion and radial) over a source bitmap,
 * supplied by setSourceBitmap before the view is created. onCreateView binds the layout widgets,
 * wires the listeners, adds a BlurEffectView sized to fit above a 156dp tool strip, queues small
 * previews for the mode buttons and pushes default slider values into the view. Sliders and mode
 * buttons write their settings into that one BlurEffectView. All sliders share one 250 ms
 * throttle, lastUpdateTime, and each always applies its final value when the touch ends. Save,
 * back and erase hand results out through the callback or the hosting activity.
 */
package app.editor.blur;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garreza.photo.activity.FrameEditorActivity;
import com.garreza.photo.widgets.effect.BlurEffectView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.editor.util.DisplayUtils;
import beautyroom.light.spiral.photo.editor2.R;

public class BlurEffectFragment extends Fragment {
    public ImageButton backButton;
    public ImageButton saveButton;
    public ImageButton eraserButton;
    public SeekBar distanceFocalSeekBar, sizeFocalSeekBar, hardnessSeekBar;
    public SeekBar motionSeekBar, radialSeekBar;
    public SeekBar motionFadeSeekBar, motionAngleSeekBar;
    public SeekBar fadeFocalSeekBar, fadeRadialSeekBar;
    public RoundedImageView focalImage, motionImage, radialImage;
    public RoundedImageView focalMask, motionMask, radialMask;
    public TextView distanceFocalText, sizeFocalText, hardnessText, fadeFocalText;
    public TextView motionText, radialText, motionFadeText, fadeRadialText, motionAngleText;
    public Bitmap sourceBitmap;

    /**
     * Receives onBitmapApplied from the save button and onEditDone(true) from the back button; it
     * must be set before either button is tapped.
     */
    public MotionEraserFragment.EditListener callback;
    public BlurEffectView blurView;
    public RelativeLayout container;
    public LinearLayout focalOptions, motionOptions, radialOptions;

    /**
     * One timestamp shared by every slider, so a change on one slider can hold back live updates
     * on another for 250 ms. It starts at 0, so the first check after creation always passes.
     */
    public long lastUpdateTime = 0L;


    public static BlurEffectFragment newInstance() {
        return new BlurEffectFragment();
    }

    /**
     * Requires sourceBitmap to be set already. The view is built at the bitmap's full pixel size,
     * and the matrix fits it into the screen width and the screen height minus 156dp. For example,
     * at density 2.0 on a 2000 px tall display, 312 px are reserved and the fit height is 1688.
     */
    public final void addBlurView() {
       blurView = new BlurEffectView(getContext(), sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        float toolsHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 156, getResources().getDisplayMetrics());
        Matrix matrix = DisplayUtils.createFitMatrix(sourceBitmap, getResources().getDisplayMetrics().widthPixels, (int) (displayHeight - toolsHeight));
        blurView.setMatrixSetup(matrix);
        container.addView(blurView);
    }
    /**
     * Uses INVISIBLE rather than GONE, so the option panels keep their layout space. The mode
     * click handlers compare against INVISIBLE to toggle a panel.
     */
    public final void hideOptions(){

        focalOptions.setVisibility(View.INVISIBLE);
        motionOptions.setVisibility(View.INVISIBLE);
        radialOptions.setVisibility(View.INVISIBLE);

    }

    public void finishEditing(){
        callback.onEditDone(true);
    }

    /**
     * The lambdas read blurView only when they run, so wiring them before addBlurView creates the
     * view is fine.
     */
    public final void setupListeners() {
        // Erase button
        eraserButton.setOnClickListener(v -> {
            // Throws ClassCastException unless getActivity() returns a FrameEditorActivity.
            FrameEditorActivity activity = (FrameEditorActivity) getActivity();
          activity.showBlurFragment("effect", sourceBitmap, blurView.getBitmap());
        });
        backButton.setOnClickListener(v -> finishEditing());

        // Save button
        saveButton.setOnClickListener(v -> {
            callback.onBitmapApplied(blurView.getBitmap());
        });

        // Focal mode
        focalImage.setOnClickListener(v -> {
            // Each mode button works as a toggle. The panel's visibility is read before
            // hideOptions hides all three panels, so tapping the mode that is already open closes
            // its panel, and tapping another mode opens that one. The blur mode is switched in
            // both cases.
            hideMasks();
            int statusFocal = focalOptions.getVisibility();
            hideOptions();
            if (statusFocal == View.INVISIBLE) {
                focalOptions.setVisibility(View.VISIBLE);
            }
            blurView.setModeView(0);
            // setFadeFocal is shared by all three modes, so switching mode re-sends that mode's
            // own fade slider. Otherwise the fade last set in another mode would stay in effect.
            blurView.setFadeFocal(mapProgressToRange(fadeFocalSeekBar.getProgress(), 0f, 255f));
            focalMask.setVisibility(View.VISIBLE);
        });

        // Radial mode
        radialImage.setOnClickListener(v -> {
            hideMasks();
            int statusRadial = radialOptions.getVisibility();
            hideOptions();
            if (statusRadial == View.INVISIBLE) {
                radialOptions.setVisibility(View.VISIBLE);
            }
            blurView.setModeView(2);
            blurView.setFadeFocal(mapProgressToRange(fadeRadialSeekBar.getProgress(), 0f, 255f));
            radialMask.setVisibility(View.VISIBLE);
        });

        // Motion mode
        motionImage.setOnClickListener(v -> {
            hideMasks();
            int statusMotion = motionOptions.getVisibility();
            hideOptions();
            if (statusMotion == View.INVISIBLE) {
                motionOptions.setVisibility(View.VISIBLE);
            }
            motionMask.setVisibility(View.VISIBLE);
            blurView.setModeView(1);
            blurView.setFadeFocal(mapProgressToRange(motionFadeSeekBar.getProgress(), 0f, 255f));
        });

        // Focal fade
        fadeFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeFocalText.setText("" + progress);
                // Live updates pass only when more than 250 ms have passed since the last accepted
                // update on any slider. A value dropped here is not lost, because
                // onStopTrackingTouch always applies the final position.
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    // setProgress calls from code, as in applyDefaultValues, arrive with fromUser
                    // false. They can still advance lastUpdateTime through the check above, but
                    // they never reach the view from here.
                    if (fromUser) {
                        float fadeValue = mapProgressToRange(progress, 0f, 255f);
                        blurView.setFadeFocal(fadeValue);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Resetting the timestamp at touch start means no live update is applied during
                // the first 250 ms of a drag.
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release applies the value with no throttle and no fromUser check, so the
                // view always ends on the slider's final position.
                int progress = seekBar.getProgress();
                float fadeValue = mapProgressToRange(progress, 0f, 255f);
                blurView.setFadeFocal(fadeValue);
                fadeFocalText.setText("" + progress);
            }
        });

        // Radial fade
        fadeRadialSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeRadialText.setText("" + progress);
                // Same shared throttle as the other sliders. Fade from the radial panel uses the
                // same setFadeFocal as the focal panel, mapped onto 0 to 255.
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        float fadeValue = mapProgressToRange(progress, 0f, 255f);
                        blurView.setFadeFocal(fadeValue);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float fadeValue = mapProgressToRange(progress, 0f, 255f);
                blurView.setFadeFocal(fadeValue);
                fadeRadialText.setText("" + progress);
            }
        });

        // Size focal
        sizeFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeFocalText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // Size maps linearly onto 1 to 300, so progress 0 still gives 1 rather
                        // than 0. For example, progress 25 gives 299 * 25 / 100 + 1 = 75.75.
                        float sizeValue = mapProgressToRange(progress, 1f, 300f);
                        blurView.setSizeFocal(sizeValue);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float sizeValue = mapProgressToRange(progress, 1f, 300f);
                blurView.setSizeFocal(sizeValue);
                sizeFocalText.setText("" + progress);
            }
        });

        // Hardness
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // Progress maps one to one onto 0 to 100 here, so progress 40 gives 40.0.
                        float hardnessValue = mapProgressToRange(progress, 0f, 100f);
                        blurView.setHardness(hardnessValue);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float hardnessValue = mapProgressToRange(progress, 0f, 100f);
                blurView.setHardness(hardnessValue);
                hardnessText.setText("" + progress);
            }
        });

        // Distance focal
        distanceFocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceFocalText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // The focal blur amount is tiny in absolute terms. Progress 25 gives 0.002
                        // * 25 / 100 = 0.0005, and full scale gives 0.002.
                        float distanceValue = mapProgressToRange(progress, 0f, 0.002f);
                        blurView.setBlurFocal(distanceValue);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float distanceValue = mapProgressToRange(progress, 0f, 0.002f);
                blurView.setBlurFocal(distanceValue);
                distanceFocalText.setText("" + progress);
            }
        });

        // Motion fade
        motionFadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the other sliders, this handler has no fromUser check. A programmatic
                // setProgress outside the throttle window also reaches the blur view.
                motionFadeText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    // Mapped onto the same 0 to 255 fade range as the focal and radial fade
                    // sliders.
                    float fadeValue = mapProgressToRange(progress, 0f, 255f);
                    blurView.setFadeFocal(fadeValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float fadeValue = mapProgressToRange(progress, 0f, 255f);
                blurView.setFadeFocal(fadeValue);
                motionFadeText.setText("" + progress);
            }
        });

        // Motion blur
        motionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // setMotionBlur takes both the mapped unit value (progress 25 gives 0.25)
                        // and the raw progress.
                        float motionValue = mapProgressToUnit(progress, 0f, 1f);
                        blurView.setMotionBlur(motionValue, progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float motionValue = mapProgressToUnit(progress, 0f, 1f);
                blurView.setMotionBlur(motionValue, progress);
                motionText.setText("" + progress);
            }
        });

        // Radial blur
        radialSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radialText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // Radial strength maps onto 0 to 0.1, so progress 50 gives 0.05.
                        float radialValue = mapProgressToRange(progress, 0f, 0.1f);
                        blurView.setValueBlurRadius(radialValue);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float radialValue = mapProgressToRange(progress, 0f, 0.1f);
                blurView.setValueBlurRadius(radialValue);
                radialText.setText("" + progress);
            }
        });

        // Motion angle
        setupMotionAngleListener();
    }

    /**
     * Kept separate from setupListeners, but setupListeners calls it, so it is wired at the same
     * point in onCreateView.
     */
    public final void setupMotionAngleListener() {
        motionAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionAngleText.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // The upper end of the angle range is half of the view's current motion
                        // distance, read anew on each update. The same progress can therefore give
                        // a different angle after the motion distance changes, and a distance of 0
                        // pins the angle at 0.
                        float angleValue = mapProgressToRange(progress, 0f, blurView.getDistanceMotion() / 2.0F);
                        blurView.setAngleMotion(angleValue);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Reads getDistanceMotion again on release, so the final angle uses the distance
                // current at that moment.
                float angleValue = mapProgressToRange(progress, 0f, blurView.getDistanceMotion() / 2.0F);
                blurView.setAngleMotion(angleValue);
                motionAngleText.setText("" + progress);
            }
        });
    }

    /**
     * Created in onCreateView on the calling thread's looper, and used only to defer preview
     * generation.
     */
    public Handler handler;

    /**
     * The posted work runs later on the handler's looper, after onCreateView has returned. The
     * mask reset below runs at once, so the focal mask is shown before the previews appear.
     */
    public final void generatePreviews() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Previews use a quarter-size copy to keep the work small. Integer division rounds
                // down, so a 1000x803 source gives 250x200, and a side under 4 px would give 0.
                Bitmap previewBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 4, sourceBitmap.getHeight() / 4, false);
                BlurEffectView previewView = new BlurEffectView(getContext(), previewBitmap, previewBitmap.getWidth(), previewBitmap.getHeight());
                // The identity matrix draws the preview bitmap at its own size, with no fit to the
                // screen.
                previewView.setMatrixSetup(new Matrix());

                // Create focal preview
                previewView.setModeView(0);
                // The previews use fixed progress 50 rather than the sliders' values. Here that
                // gives a focal blur of 0.001.
                float focalDistance = mapProgressToRange(50, 0f, 0.002f);
                previewView.setBlurFocal(focalDistance);
                // One preview view is reused for all three modes. Each mode is set, invalidated
                // and read back before the next mode changes it.
                previewView.invalidate();
                focalImage.setImageBitmap(previewView.getBitmap());

                // Create motion preview
                previewView.setModeView(1);
                // Progress 50 gives 0.5 for the motion preview, and the raw 50 is passed as well,
                // as the motion slider does.
                float motionDistance = mapProgressToUnit(50, 0f, 1f);
                previewView.setMotionBlur(motionDistance, 50);
                previewView.invalidate();
                motionImage.setImageBitmap(previewView.getBitmap());

                // Create radial preview
                previewView.setModeView(2);
                // Progress 50 gives a radial strength of 0.05, the same as the radial slider's
                // default.
                float radialDistance = mapProgressToRange(50, 0f, 0.1f);
                previewView.setValueBlurRadius(radialDistance);
                previewView.invalidate();
                radialImage.setImageBitmap(previewView.getBitmap());
            }
        });

        hideMasks();
        focalMask.setVisibility(View.VISIBLE);
    }

    /**
     * Only one mask is shown at a time. Callers hide all three here, then show the mask for the
     * selected mode.
     */
    public final void hideMasks() {
        focalMask.setVisibility(View.INVISIBLE);
        radialMask.setVisibility(View.INVISIBLE);
        motionMask.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs blurView, so it must run after addBlurView. setProgress fires the listeners with
     * fromUser false, so those updates never reach the view. Each value the view should hold is
     * therefore pushed here with the same mapping the listener would use.
     */
    public final void applyDefaultValues() {
        motionSeekBar.setProgress(25);
        // Progress 25 gives a unit value of 0.25 for the motion blur.
        blurView.setMotionBlur(mapProgressToUnit(25, 0f, 1f), 25);
        motionText.setText("25");

        motionFadeSeekBar.setProgress(70);
        motionFadeText.setText("70");

        motionAngleSeekBar.setProgress(0);
        // Progress 0 maps to 0 whatever the motion distance is, so the default angle is 0.
        float defaultAngle = mapProgressToRange(0, 0f, blurView.getDistanceMotion() / 2.0F);
        blurView.setAngleMotion(defaultAngle);
        motionAngleText.setText("0");

        radialSeekBar.setProgress(50);
        float defaultRadial = mapProgressToRange(50, 0f, 0.1f);
        blurView.setValueBlurRadius(defaultRadial);
        radialText.setText("50");

        fadeRadialSeekBar.setProgress(70);
        fadeRadialText.setText("70");

        distanceFocalSeekBar.setProgress(25);
        float defaultFocal = mapProgressToRange(25, 0f, 0.002f);
        blurView.setBlurFocal(defaultFocal);
        distanceFocalText.setText("25");

        fadeFocalSeekBar.setProgress(70);
        // Since setFadeFocal is shared by all modes, this focal default is the fade the view
        // starts with: 255 * 70 / 100 = 178.5.
        float defaultFade = mapProgressToRange(70, 0f, 255f);
        blurView.setFadeFocal(defaultFade);
        fadeFocalText.setText("70");

        sizeFocalSeekBar.setProgress(25);
        // Progress 25 gives 75.75, the same value traced in the size listener.
        float defaultSize = mapProgressToRange(25, 1f, 300f);
        blurView.setSizeFocal(defaultSize);
        sizeFocalText.setText("25");

        hardnessSeekBar.setProgress(25);
        // The default hardness is 25.0, matching the slider's progress one to one.
        float defaultHardness = mapProgressToRange(25, 0f, 100f);
        blurView.setHardness(defaultHardness);
        hardnessText.setText("25");
    }

    /**
     * Linear mapping that treats progress 100 as full scale: result = min + (max - min) * progress
     * / 100. If a slider's max is above 100, the result goes past maxValue. For example, progress
     * 40 onto 0 to 255 gives 102.
     */
    public float mapProgressToRange(int progress, float minValue, float maxValue) {
        return (maxValue - minValue) * progress / 100.0F + minValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context comes from the parent container parameter, which shadows the container
        // field. The field is set on the next line from the inflated layout, and that field is
        // what addBlurView adds the blur view to. attachToRoot is false, so the fragment system
        // attaches the returned view itself.
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.effect_fragment, container, false);

        // Initialize views
        this.container = view.findViewById(R.id.layout);

        // Initialize seekbars
        distanceFocalSeekBar = view.findViewById(R.id.DistanceFocal);
        fadeFocalSeekBar = view.findViewById(R.id.fadeFocal);
        sizeFocalSeekBar = view.findViewById(R.id.sizeFocal);
        hardnessSeekBar = view.findViewById(R.id.hardnessFocal);
        motionSeekBar = view.findViewById(R.id.seekBarMotion);
        motionFadeSeekBar = view.findViewById(R.id.seekBarMotionFade);
        motionAngleSeekBar = view.findViewById(R.id.seekBarMotionAngle);
        radialSeekBar = view.findViewById(R.id.seekBarRadial);
        fadeRadialSeekBar = view.findViewById(R.id.fadeRadial);

        // Initialize mode images
        focalImage = view.findViewById(R.id.imvFocal);
        motionImage = view.findViewById(R.id.imvMotion);
        radialImage = view.findViewById(R.id.imvRadius);

        // Initialize masks
        focalMask = view.findViewById(R.id.maskFocal);
        motionMask = view.findViewById(R.id.maskMotion);
        radialMask = view.findViewById(R.id.maskRadial);

        // Initialize options layouts
        focalOptions = view.findViewById(R.id.optionFocal);
        motionOptions = view.findViewById(R.id.optionMotion);
        radialOptions = view.findViewById(R.id.optionRadial);

        // Initialize text views
        distanceFocalText = view.findViewById(R.id.textValueDistanceFocal);
        sizeFocalText = view.findViewById(R.id.textValuesizeFocal);
        hardnessText = view.findViewById(R.id.textValuehardnessFocal);
        fadeFocalText = view.findViewById(R.id.textValueFade);
        motionText = view.findViewById(R.id.textValueseekBarMotion);
        motionAngleText = view.findViewById(R.id.textValueseekBarMotionAngle);
        motionFadeText = view.findViewById(R.id.textValueseekBarMotionFade);
        radialText = view.findViewById(R.id.textValueseekBarRadial);
        fadeRadialText = view.findViewById(R.id.textValuefadeRadial);

        // Initialize buttons
        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);
        eraserButton = view.findViewById(R.id.btnEraser);

        // Setup
        handler = new Handler();
        // The order matters: blurView must exist before applyDefaultValues calls into it, and the
        // previews read sourceBitmap, so setSourceBitmap must have been called before the
        // fragment's view is created.
        setupListeners();
        addBlurView();
        generatePreviews();
        applyDefaultValues();

        return view;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        // Called with the bitmap's own width and height, so the stored bitmap keeps the input's
        // size. It must be called before onCreateView, which reads sourceBitmap straight away.
        this.sourceBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
    }

    public void setCallback(MotionEraserFragment.EditListener callback) {
        this.callback = callback;
    }

    /**
     * Uses the same formula as mapProgressToRange. The callers here pass 0 to 1, so progress 25
     * gives 0.25.
     */
    public float mapProgressToUnit(int progress, float minValue, float maxValue) {
        return (maxValue - minValue) * progress / 100.0F + minValue;
    }
}
