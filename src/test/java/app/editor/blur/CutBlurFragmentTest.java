/*
 * Checks that CutBlurFragment shows a starting value of 10 without notifying its listener, and
 * that moving its bar updates both the label and the listener with the clamped value.
 */
package app.editor.blur;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import beautyroom.light.spiral.photo.editor2.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CutBlurFragmentTest {

    @Test
    public void labelStartsAtTenAndFollowsTheBarToTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CutBlurFragment fragment = new CutBlurFragment();
        // Max and listener are set before the fragment is added, and the bar's max then reads 50.
        fragment.setMax(50);
        List<Integer> values = new ArrayList<>();
        fragment.setBlurListener(values::add);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView label = activity.findViewById(R.id.tvBlurCount);
        SeekBar bar = activity.findViewById(R.id.seekbar_blur_cut);
        assertEquals("10", label.getText().toString());
        assertEquals(50, bar.getMax());
        assertEquals(0, values.size());

        bar.setProgress(35);
        assertEquals("35", label.getText().toString());
        assertEquals(List.of(35), values);
        // 80 is past the max, so the bar clamps to 50 and both the label and the listener see 50.
        bar.setProgress(80);
        assertEquals("50", label.getText().toString());
        assertEquals(List.of(35, 50), values);
    }
}
