/*
 * Stand-in for the colour-picker library's dialog builder (the API of QuadFlask's
 * ColorPickerDialogBuilder), which no registry serves. The dialog is plain: a hue slider and a
 * brightness slider over a swatch of the colour they give.
 */
package editor.colorpicker.core.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

/**
 * Builds an alert dialog of hue and brightness sliders over a swatch, passing each change and the
 * final colour to the listeners that were set.
 */
public class ColorPickerBuilder {
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public interface ColorPickerClickListener {
        void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
    }

    private final AlertDialog.Builder builder;
    private final Context context;
    private int color = Color.WHITE;
    private OnColorChangedListener changedListener;
    private ColorPickerClickListener positiveListener;
    private String positiveText;

    private ColorPickerBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerBuilder with(Context context) {
        return new ColorPickerBuilder(context);
    }

    public ColorPickerBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerBuilder initialColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * The type is ignored in this stub, unlike the library's builder, which uses it to choose how
     * its colour wheel is drawn.
     */
    public ColorPickerBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    public ColorPickerBuilder density(int density) {
        return this;
    }

    public ColorPickerBuilder setOnColorChanged(OnColorChangedListener listener) {
        changedListener = listener;
        return this;
    }

    public ColorPickerBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPickerBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        View swatch = new View(context);
        swatch.setMinimumHeight(96);
        swatch.setBackgroundColor(color);
        SeekBar hue = new SeekBar(context);
        hue.setMax(360);
        hue.setProgress((int) hsv[0]);
        SeekBar value = new SeekBar(context);
        value.setMax(100);
        value.setProgress((int) (hsv[2] * 100));
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saturation is forced to 1, or to 0 when the hue is 0 and the starting colour was
                // grey, so unlike the library's wheel no pale tints can be picked.
                color = Color.HSVToColor(new float[]{hue.getProgress(), hue.getProgress() == 0 && hsv[1] == 0 ? 0 : 1,
                        value.getProgress() / 100.0F});
                swatch.setBackgroundColor(color);
                if (changedListener != null) {
                    changedListener.onColorChanged(color);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        hue.setOnSeekBarChangeListener(update);
        value.setOnSeekBarChangeListener(update);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(swatch);
        box.addView(hue);
        box.addView(value);
        builder.setView(box);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> positiveListener.onClick(dialog, color, new Integer[]{color}));
        }
        return builder.create();
    }
}
