/*
 * Exercises the motion-eraser fragment under Robolectric. setUp hosts the fragment in a bare
 * FragmentActivity with a generated picture, records what its EditListener reports, and lassoes
 * the red square with a closed stroke so the footer appears. The first test sets the copy count,
 * applies, and samples the trail of copies to the left of the square. It then checks that reset
 * hides the footer and that a later apply adds no bitmap. The second test follows the eraser
 * button into CutActivity, erases there, saves, feeds the result back, and checks both the refined
 * cut-out and the applied output.
 */
package app.editor.blur;

import static app.editor.blur.BrushTestSupport.picture;
import static app.editor.blur.BrushTestSupport.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import beautyroom.light.spiral.photo.editor2.R;

import com.garreza.photo.activity.CutActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MotionEraserFragmentTest {
    private FragmentActivity activity;
    private MotionEraserFragment fragment;
    /**
     * Bitmaps handed to onBitmapApplied, in call order; the tests read only the first.
     */
    private final List<Bitmap> applied = new ArrayList<>();
    /**
     * Success flags from onEditDone, in call order, compared as a whole list.
     */
    private final List<Boolean> done = new ArrayList<>();

    /** A blue photo as wide as the screen with a red square at (200, 80)-(230, 110), lassoed. */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The picture's width follows the display, while its height is fixed at 200.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        fragment = MotionEraserFragment.newInstance();
        fragment.setBitmap(picture(width, 200, Color.BLUE, Color.RED, 200, 80, 230, 110));
        fragment.setListener(new MotionEraserFragment.EditListener() {
            public void onBitmapApplied(Bitmap bitmap) {
                applied.add(bitmap);
            }

            public void onEditDone(boolean success) {
                done.add(success);
            }
        });
        // commitNow attaches the fragment synchronously, and idling the main looper then runs its
        // posted work before the footer is checked.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.footer).getVisibility());
        // A rectangle 5 px outside the square (195..235 by 75..115), ending at (195, 76) next to
        // its start so the lasso closes; the footer must go from invisible to visible because of
        // it.
        stroke(fragment.drawView, null, 195, 75, 235, 75, 235, 115, 195, 115, 195, 76);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void lassoAndCountGiveAFadingTrailOfCopiesAndResetClears() {
        // Progress 3 is the count the assertions below see as a fading trail of copies to the left
        // of the square.
        fragment.seekBar.setProgress(3);
        activity.findViewById(R.id.button_apply_action).performClick();
        Bitmap result = applied.get(0);
        assertEquals(Color.RED, result.getPixel(215, 95));
        // (175, 95) is 40 px left of the square's centre and (135, 95) is 80 px left: the nearer
        // copy keeps more red, and neither copy is pure red.
        int near = Color.red(result.getPixel(175, 95));
        int far = Color.red(result.getPixel(135, 95));
        assertTrue(near > far && far > 40 && near < 255);
        // Further left and below the square, the photo is untouched blue.
        assertEquals(Color.BLUE, result.getPixel(95, 95));
        assertEquals(Color.BLUE, result.getPixel(215, 150));

        activity.findViewById(R.id.btnReset).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.footer).getVisibility());
        activity.findViewById(R.id.button_apply_action).performClick();
        assertEquals(1, applied.size());
        // A single false: the first apply produced a bitmap without an onEditDone call, and the
        // apply after reset produced no bitmap and reported failure.
        assertEquals(List.of(false), done);
    }

    @Test
    public void refiningInCutActivityBringsTheErasedCutOutBack() {
        activity.findViewById(R.id.btnEraser).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), started.getComponent().getClassName());
        // The launch intent carries the "from" extra with 999, which the test only compares.
        assertEquals(999, started.getIntExtra("from", 0));

        // CutActivity is built from the very intent the fragment started, so it receives the same
        // extras.
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        // (20, 20) of the cut-out handed to CutActivity lies on red, inside the lassoed square.
        assertEquals(Color.RED, cut.editor.getOriginalBitmap().getPixel(20, 20));
        // A one-pixel stroke at (20, 20), mapped through the editor's matrix, erases around that
        // point.
        stroke(cut.editor, cut.editor.matrix, 20, 20, 21, 21);
        cut.findViewById(R.id.btn_cut_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertNotNull(shadowOf(cut).getResultIntent());

        // Delivers CutActivity's result to the host as if it had returned, which is how the
        // refined cut-out reaches the fragment.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
        Bitmap refined = fragment.drawView.getCroppedBitmap();
        assertTrue(Color.alpha(refined.getPixel(20, 20)) < 20);
        activity.findViewById(R.id.button_apply_action).performClick();
        // After the refinement, the copy at (175, 95) no longer shows red there, while (188, 82),
        // a part of the copy that was not erased, stays strongly red.
        assertTrue(Color.red(applied.get(0).getPixel(175, 95)) < 20);
        assertTrue(Color.red(applied.get(0).getPixel(188, 82)) > 150);
    }
}
