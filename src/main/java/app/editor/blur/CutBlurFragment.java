/*
 * Holds a single seek bar for blur strength, showing its value and forwarding every change to a
 * BlurChangeListener. The maximum can be set before or after the view exists.
 */
package app.editor.blur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import beautyroom.light.spiral.photo.editor2.R;

public class CutBlurFragment extends Fragment {

    public View view;
    public SeekBar seekBar;
    public TextView countText;
    public BlurChangeListener listener;
    public int max = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.cut_blur_fragment, container, false);
        this.seekBar = this.view.findViewById(R.id.seekbar_blur_cut);
        this.countText = this.view.findViewById(R.id.tvBlurCount);
        // The stored max is applied here, so setMax called before the view exists still takes
        // effect.
        this.seekBar.setMax(this.max);
        this.countText.setText(String.valueOf(10));
        // The progress is set before the change listener is attached, so the initial 10 is shown
        // but never forwarded.
        this.seekBar.setProgress(10);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CutBlurFragment.this.countText.setText(String.valueOf(progress));
                // Fires for user drags and programmatic changes alike; the listener must be set
                // before any change occurs, as it is called without a null check.
                CutBlurFragment.this.listener.onBlurChanged(seekBar.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return this.view;
    }

    public void setBlurListener(CutBlurFragment.BlurChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the limit for the next onCreateView, and also updates a seek bar that already exists.
     */
    public void setMax(int max){
        this.max = max;
        if (this.seekBar != null) {
            this.seekBar.setMax(max);
        }
    }

    public interface BlurChangeListener {
        void onBlurChanged(int value);
    }
}
