/*
 * Drives BlurEraserFragment under Robolectric in its "colorSplash", "blur" and "effect" modes and
 * checks the pixels of editor.getOriginalBitmap after finger strokes. open installs the fragment
 * with a photo, an optional overlay and a callback that records saves and back presses. Strokes go
 * through BrushTestSupport.stroke with editor.matrix, so their coordinates are in picture pixels.
 * The fragment's tabs, bars, toggles and undo button are reached by id in the host activity.
 */
package app.editor.blur;

import static app.editor.blur.BrushTestSupport.picture;
import static app.editor.blur.BrushTestSupport.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import beautyroom.light.spiral.photo.editor2.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BlurEraserFragmentTest {
    private FragmentActivity activity;
    /**
     * Filled by the callback in open; JUnit builds a new test instance per test, so each test
     * starts with both lists empty.
     */
    private final List<Bitmap> saved = new ArrayList<>();
    private final List<Boolean> backs = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * commitNow attaches the view synchronously and idling the main looper runs whatever it
     * posted; replace lets a second call swap in a fresh fragment in the same activity.
     */
    private BlurEraserFragment open(String mode, Bitmap photo, Bitmap overlay) {
        BlurEraserFragment fragment = BlurEraserFragment.newInstance(mode);
        fragment.setOriginalBitmap(photo);
        fragment.setOverlayBitmap(overlay);
        fragment.setCallback(new BlurEraserFragment.EditCallback() {
            public void onSave(Bitmap bitmap) {
                saved.add(bitmap);
            }

            public void onBack(boolean applied) {
                backs.add(applied);
            }
        });
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /**
     * True when all three colour channels are equal, as in a greyscale pixel.
     */
    private static boolean grey(int color) {
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    @Test
    public void colourSplashShowsGreyAndAStrokeBringsBackTheColourUnderIt() {
        // The rectangle is empty, so the picture is plain red; coordinates come from
        // editor.photo's width rather than the 100 px source.
        BlurEraserFragment fragment = open("colorSplash", picture(100, 100, Color.RED, Color.RED, 0, 0, 0, 0), null);
        int width = fragment.editor.photo.getWidth();
        assertTrue(grey(fragment.editor.getOriginalBitmap().getPixel(width / 2, width / 2)));
        // Back before any save reports false; after the save below it reports true.
        fragment.btnBack.performClick();
        assertEquals(List.of(false), backs);

        stroke(fragment.editor, fragment.editor.matrix, 60, 60, 70, 60);
        fragment.btnSave.performClick();
        Bitmap result = saved.get(0);
        // (65, 60) lies on the stroke from (60, 60) to (70, 60) and is red again, while the point
        // 30 px in from the far corner is off the stroke and stays grey.
        assertEquals(Color.RED, result.getPixel(65, 60));
        assertTrue(grey(result.getPixel(width - 30, width - 30)));
        fragment.btnBack.performClick();
        assertEquals(List.of(false, true), backs);
    }

    @Test
    public void blurBrushBlursUnderTheStrokeAtTheBlurTabsStrength() {
        // Black left half, white right half: the brushed edge turns grey by the blur's reach.
        BlurEraserFragment fragment = open("blur", picture(100, 100, Color.WHITE, Color.BLACK, 0, 0, 50, 100), null);
        int edge = fragment.editor.photo.getWidth() / 2;
        stroke(fragment.editor, fragment.editor.matrix, edge, 40, edge, 60);
        // The stroke runs down the black and white boundary, so just left of it the blur mixes in
        // white: a red channel between 20 and 128 is neither black nor lighter than mid-grey,
        // while y = 150, off the stroke, stays pure black.
        int strength10 = Color.red(fragment.editor.getOriginalBitmap().getPixel(edge - 5, 50));
        assertTrue(strength10 > 20 && strength10 < 128);
        assertEquals(Color.BLACK, fragment.editor.getOriginalBitmap().getPixel(edge - 5, 150));

        TabLayout tabs = activity.findViewById(R.id.tablayout_cut);
        // Tab 1 holds the blur strength bar, and moving it re-blurs the brushed area without a new
        // stroke: 0 leaves it black and 30 makes it lighter than at the starting strength.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        SeekBar bar = activity.findViewById(R.id.seekbar_blur_cut);
        bar.setProgress(0);
        assertEquals(Color.BLACK, fragment.editor.getOriginalBitmap().getPixel(edge - 5, 50));
        bar.setProgress(30);
        assertTrue(Color.red(fragment.editor.getOriginalBitmap().getPixel(edge - 5, 50)) > strength10);
    }

    @Test
    public void overlayEraserRevealsThePhotoAndRestoreAndUndoWork() {
        BlurEraserFragment fragment = open("effect", picture(100, 100, Color.RED, Color.RED, 0, 0, 0, 0),
                picture(100, 100, Color.BLUE, Color.BLUE, 0, 0, 0, 0));
        assertEquals(Color.BLUE, fragment.editor.getOriginalBitmap().getPixel(100, 100));
        assertFalse(activity.findViewById(R.id.btn_brush_undo).isEnabled());

        // Erasing across (100, 100) reveals the red photo there; (250, 250) is off the stroke and
        // keeps the blue overlay.
        stroke(fragment.editor, fragment.editor.matrix, 90, 100, 110, 100);
        assertEquals(Color.RED, fragment.editor.getOriginalBitmap().getPixel(100, 100));
        assertEquals(Color.BLUE, fragment.editor.getOriginalBitmap().getPixel(250, 250));
        assertTrue(activity.findViewById(R.id.btn_brush_undo).isEnabled());

        // In restore mode the same stroke paints the overlay back.
        activity.findViewById(R.id.toggle_brush_restore).performClick();
        stroke(fragment.editor, fragment.editor.matrix, 90, 100, 110, 100);
        assertEquals(Color.BLUE, fragment.editor.getOriginalBitmap().getPixel(100, 100));

        // Undo steps back one stroke at a time, the restore first and then the erase, and disables
        // itself once nothing is left to undo.
        activity.findViewById(R.id.btn_brush_undo).performClick();
        assertEquals(Color.RED, fragment.editor.getOriginalBitmap().getPixel(100, 100));
        activity.findViewById(R.id.btn_brush_undo).performClick();
        assertEquals(Color.BLUE, fragment.editor.getOriginalBitmap().getPixel(100, 100));
        assertFalse(activity.findViewById(R.id.btn_brush_undo).isEnabled());
    }

    @Test
    public void brushSizeAndHardnessAreKeptBetweenOpenings() {
        // Size and hardness set in one opening must reach both the editor and the bars of a new
        // fragment instance.
        open("blur", picture(100, 100, Color.RED, Color.RED, 0, 0, 0, 0), null);
        ((SeekBar) activity.findViewById(R.id.seekbar_brush_size)).setProgress(3);
        ((SeekBar) activity.findViewById(R.id.seekbar_brush_hardness)).setProgress(1);

        BlurEraserFragment again = open("blur", picture(100, 100, Color.RED, Color.RED, 0, 0, 0, 0), null);
        // The editor takes the bar positions unchanged: progress 3 gives strokeWidth 3 and
        // progress 1 gives hardness 1.
        assertEquals(3, again.editor.strokeWidth);
        assertEquals(1, again.editor.hardness);
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.seekbar_brush_size)).getProgress());
        assertEquals(1, ((SeekBar) activity.findViewById(R.id.seekbar_brush_hardness)).getProgress());
    }

    @Test
    public void toggleSwitchesTheModeAndSendsTheLocalBroadcast() {
        List<Boolean> toggles = new ArrayList<>();
        // Registered before the fragment opens so that no broadcast is missed; a missing isToggle
        // extra would also be recorded as false.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                toggles.add(intent.getBooleanExtra("isToggle", false));
            }
        }, new IntentFilter("toggle-broadcastintent"));
        BlurEraserFragment fragment = open("blur", picture(100, 100, Color.WHITE, Color.BLACK, 0, 0, 50, 100), null);
        int edge = fragment.editor.photo.getWidth() / 2;
        activity.findViewById(R.id.btn_toggle).performClick();
        ShadowLooper.idleMainLooper();
        // Mode 2 is the inverted blur: with no stroke yet, the point left of the edge is already
        // no longer black.
        assertEquals(2, fragment.editor.getMode());
        // Inverted: everything but the brushed part is blurred.
        assertTrue(Color.red(fragment.editor.getOriginalBitmap().getPixel(edge - 5, 50)) > 20);
        activity.findViewById(R.id.btn_toggle).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, fragment.editor.getMode());
        // One broadcast per click, carrying true on the switch to mode 2 and false on the switch
        // back to mode 1.
        assertEquals(List.of(true, false), toggles);
    }
}
