/*
 * Lets the user draw over a bitmap and either hands the result to an EditListener or sends the
 * drawn region to CutActivity for cutting. setBitmap must be called before the view is created,
 * because onCreateView resizes that bitmap to fit the screen. The footer and eraser button stay
 * hidden until DrawView reports the first stroke. The eraser button and onActivityResult share the
 * private file "tmp191119" and request code 2312. The crop is written to that file before
 * CutActivity starts, and the file is read back when an OK result arrives.
 */
package app.editor.blur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import app.editor.util.BitmapUtils;
import app.editor.util.DrawView;

import androidx.fragment.app.FragmentActivity;

import beautyroom.light.spiral.photo.editor2.R;

import com.garreza.photo.activity.CutActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MotionEraserFragment extends Fragment implements View.OnClickListener, DrawView.DrawListener {
    /**
     * Cleared in onDetach, so results after detach go nowhere.
     */
    public EditListener listener;
    /**
     * Supplied through setBitmap, then replaced in onCreateView by BitmapUtils.resize's result,
     * which DrawView draws on.
     */
    public Bitmap bitmap;
    public FragmentActivity hostActivity;
    public View rootView;
    public LinearLayout drawContainer;
    public DrawView drawView;
    public LinearLayout.LayoutParams layoutParams;
    public LinearLayout footer;
    public AppCompatSeekBar seekBar;
    public TextView countText;
    public ImageButton applyButton;

    /**
     * Arguments start as an empty bundle. The bitmap and listener come afterwards through
     * setBitmap and setListener.
     */
    public static MotionEraserFragment newInstance() {
        MotionEraserFragment fragment = new MotionEraserFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Progress 0 and 1 both map to 1, so DrawView never gets a count below 1. For example,
     * progress 0 shows "1" and sets a count of 1, while progress 7 shows and sets 7.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        // số ảnh tối thiểu là 1
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress <=1) {
                countText.setText(String.valueOf(1));
                drawView.setImageCount( 1);
            }else {
                countText.setText(String.valueOf(progress));
                drawView.setImageCount( progress);
            }


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Reports success without passing a bitmap.
     */
    public void finishEditing() {
        if (listener != null) {
            listener.onEditDone(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained instance keeps the bitmap and listener fields across configuration changes.
        setRetainInstance(true);
        rootView = inflater.inflate(R.layout.fragment_motion, container, false);
        applyButton = rootView.findViewById(R.id.button_apply_action);
        rootView.findViewById(R.id.button_cancel_action).setOnClickListener(this);
        rootView.findViewById(R.id.btnReset).setOnClickListener(this);
        rootView.findViewById(R.id.btnEraser).setOnClickListener(this);
        drawContainer = rootView.findViewById(R.id.linear);
        FrameLayout applyHeader = rootView.findViewById(R.id.apply_header);
        footer = rootView.findViewById(R.id.footer);
        LinearLayout bottomSupportContainer = rootView.findViewById(R.id.supportFooter);
        seekBar = rootView.findViewById(R.id.seekBar);
        countText = rootView.findViewById(R.id.tvCount);
        seekBar.setOnSeekBarChangeListener(seekListener);
        applyButton.setOnClickListener(this);

        Toast.makeText(hostActivity, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();

        int width = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
        int height = hostActivity.getWindowManager().getDefaultDisplay().getHeight();
        int headerHeight = (int) getResources().getDimension(R.dimen.header_height);
        // The image is fitted into the display width and the display height minus two header
        // heights.
        bitmap = BitmapUtils.resize(bitmap, width, height - headerHeight * 2);

        // The margins centre the image inside that area. For example, with a 1080x1920 display, a
        // 150px header and a 1080x800 result, marX = 0 and marY = (1920 - 300 - 800) / 2 = 410.
        // The top and bottom margins are then 410 + 150 = 560.
        int marY = (height - headerHeight * 2 - bitmap.getHeight()) / 2;
        int marX = (width - bitmap.getWidth()) / 2;

        drawView = new DrawView(getContext(), bitmap, this);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(marX, marY + headerHeight, marX, marY + headerHeight);
        drawContainer.addView(drawView, layoutParams);
        // Raised because drawView was added afterwards and would otherwise cover the header.
        applyHeader.bringToFront();

        // Stays invisible until onDrawStarted reveals it.
        footer.setVisibility(View.INVISIBLE);
        // Default
        seekBar.setProgress(5);
        // Set directly because seekListener only runs when the progress actually changes.
        countText.setText("5");

        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only on request 2312 with RESULT_OK and non-null data. It decodes whatever is now
        // in "tmp191119" and gives it to DrawView. An IOException is only logged and leaves the
        // drawing unchanged.
        if (requestCode == 2312 && resultCode == Activity.RESULT_OK && data != null) {
            if (drawView != null) {
                FileInputStream input;
                try {
                    input = hostActivity.openFileInput("tmp191119");
                    Bitmap bm = BitmapFactory.decodeStream(input);
                    input.close();
                    drawView.setCroppedBitmap(bm);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must be called before onCreateView, which reads and resizes this bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        drawView = null;
        rootView = null;
    }


    @Override
    public void onDrawStarted() {
        // The first stroke reveals the eraser button and the footer.
        rootView.findViewById(R.id.btnEraser).setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_apply_action:
                if (drawView == null) {
                    return;
                }
                // With no drawing, apply reports the same failure as cancel, onEditDone(false).
                if (drawView.hasDrawing()) {
                    Bitmap bitmap = drawView.getResultBitmap();
                    if (listener != null) {
                        listener.onBitmapApplied(bitmap);
                    }
                } else if (listener != null) {
                    listener.onEditDone(false);
                }
                break;
            case R.id.button_cancel_action:
                if (listener != null) {
                    listener.onEditDone(false);
                }
                break;
            case R.id.btnReset:
                if (drawView != null) {
                    drawView.reset();
                    // The footer is hidden again, so it matches the state before any drawing.
                    rootView.findViewById(R.id.footer).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btnEraser:
                if (drawView != null) {
                    // The crop is written losslessly as PNG to the private file. A write failure
                    // is swallowed and CutActivity still starts. The crop path, the "from" value
                    // 999, the point list and the bounds go along as extras, and the result
                    // returns to onActivityResult under request code 2312.
                    Bitmap crop = drawView.getCroppedBitmap();
                    ArrayList<Point> arr = (ArrayList<Point>) drawView.getPointsList();
                    try {
                        FileOutputStream out = hostActivity.openFileOutput("tmp191119", Context.MODE_PRIVATE);
                        crop.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Exception ignored) {
                    }

                    Intent i = new Intent(hostActivity, CutActivity.class);
                    i.putParcelableArrayListExtra("crop_path", arr);
                    i.putExtra("from", 999);
                    i.putParcelableArrayListExtra("points", drawView.getListPoint());
                    i.putExtra("boundLeft", drawView.getBoundLeft());
                    i.putExtra("boundTop", drawView.getBoundTop());
                    startActivityForResult(i, 2312);
                }
                break;
        }
    }

    /**
     * onBitmapApplied carries the drawn result. onEditDone(true) comes only from finishEditing,
     * and onEditDone(false) comes from cancel or from apply with nothing drawn.
     */
    public interface EditListener {

        void onBitmapApplied(Bitmap bitmap);

        void onEditDone(boolean success);
    }
}
