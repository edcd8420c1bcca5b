/*
 * Keeps size, hardness and canUndo in fields so they survive the view being destroyed and remade.
 * onCreate reads the starting bar values from the arguments once, onCreateView pushes them into
 * the new bars, and onUndoStateChanged stores the undo state even while there is no view.
 * setOnUndoClick and onUndoStateChanged both apply to the live button when one exists. Every
 * listener call is skipped while no BrushListener is set.
 */
package app.editor.blur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import beautyroom.light.spiral.photo.editor2.R;

import app.editor.core.widget.brush.ImageEditor;
import app.editor.core.widget.shape.ShapeEvent;

/**
 * The brush panel: size and hardness bars, restore and zoom toggles and an undo button. Its
 * changes go to the BrushListener; the editor tells it through OnUndoStateListener whether undo
 * has anything to take back. Each time its view is made, the bars are set to the current values,
 * which reports them to the listener.
 */
public class BrushController extends Fragment implements ImageEditor.OnUndoStateListener {

    public BrushListener listener;
    public View.OnClickListener undoClick;
    public View undoButton;
    /**
     * Remembered so a recreated undo button starts enabled or disabled to match.
     */
    public boolean canUndo;
    /** The bars' values; -1 until read from the arguments. The instance is reused across tabs. */
    public int size = -1;
    public int hardness = -1;

    public static BrushController newInstance(int size, int hardness) {
        BrushController fragment = new BrushController();
        Bundle args = new Bundle();
        args.putInt("size", size);
        args.putInt("hardness", hardness);
        fragment.setArguments(args);
        return fragment;
    }

    public void setBrushListener(BrushListener listener) {
        this.listener = listener;
    }

    public void setOnUndoClick(View.OnClickListener undoClick) {
        this.undoClick = undoClick;
        if (undoButton != null) {
            undoButton.setOnClickListener(undoClick);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read only the first time, so values the user set survive onCreate
        // running again on this instance; 50 is used for a missing argument.
        if (size < 0) {
            size = getArguments().getInt("size", 50);
            hardness = getArguments().getInt("hardness", 50);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brush_controller, container, false);
        SeekBar sizeBar = view.findViewById(R.id.seekbar_brush_size);
        SeekBar hardnessBar = view.findViewById(R.id.seekbar_brush_hardness);
        // The listeners are attached before setProgress; doing these steps the other way round
        // would stop the values being reported.
        sizeBar.setOnSeekBarChangeListener(new BarListener(true));
        hardnessBar.setOnSeekBarChangeListener(new BarListener(false));
        sizeBar.setProgress(size);
        hardnessBar.setProgress(hardness);

        CompoundButton restoreToggle = view.findViewById(R.id.toggle_brush_restore);
        // Checking asks for a restore and unchecking cancels it; nothing is sent while there is no
        // listener.
        restoreToggle.setOnCheckedChangeListener((button, checked) -> {
            if (listener == null) {
                return;
            }
            if (checked) {
                listener.onRestoreRequested();
            } else {
                listener.onRestoreCancelled();
            }
        });
        CompoundButton zoomToggle = view.findViewById(R.id.toggle_brush_zoom);
        zoomToggle.setOnCheckedChangeListener((button, checked) -> {
            if (listener != null) {
                listener.onZoomStateChanged(checked);
            }
        });
        // Kept so that later setOnUndoClick and onUndoStateChanged calls reach the current button.
        undoButton = view.findViewById(R.id.btn_brush_undo);
        undoButton.setOnClickListener(undoClick);
        undoButton.setEnabled(canUndo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the old view's button so later calls do not touch a detached view.
        undoButton = null;
    }

    @Override
    public void onUndoStateChanged(boolean canUndo) {
        // Stored first so the next onCreateView applies it even when no button exists yet.
        this.canUndo = canUndo;
        if (undoButton != null) {
            undoButton.setEnabled(canUndo);
        }
    }

    /** Reports one bar's changes, and touches on it as the start and end of a change. */
    private class BarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * True for the size bar and false for the hardness bar, so one class serves both.
         */
        private final boolean sizeBar;

        BarListener(boolean sizeBar) {
            this.sizeBar = sizeBar;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The field is updated even without a listener, so the value is not lost when the view
            // is recreated.
            if (sizeBar) {
                size = progress;
            } else {
                hardness = progress;
            }
            if (listener == null) {
                return;
            }
            if (sizeBar) {
                // The size bar drives the stroke width and the hardness bar drives the blur
                // radius.
                listener.onStrokeWidthChanged(progress);
            } else {
                listener.onBlurRadiusChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A touch on either bar starts a change and lifting ends it, so the listener can group
            // the moves between them.
            if (listener != null) {
                listener.onTouchStart();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                listener.onTouchEnd();
            }
        }
    }

    public interface BrushListener {
        void onShapeEvent(ShapeEvent shapeEvent);

        void onZoomStateChanged(boolean zoom);

        void onTouchStart();

        void onTouchEnd();

        void onRestoreRequested();

        void onRestoreCancelled();

        void onStrokeWidthChanged(int size);

        void onBlurRadiusChanged(int radius);
    }
}
