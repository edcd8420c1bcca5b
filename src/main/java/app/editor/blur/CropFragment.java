/*
 * Shows a cropping screen for a bitmap and reports the result through CropCallback. onCreateView
 * inflates the layout and scrolls the footer's horizontal strip right and then back to the left.
 * onStart builds a CropView over bitmap, centres it in the container and wires eleven mode buttons
 * plus three action buttons to one shared click listener. myClickHandler turns a mode button into
 * a CropView mode and a highlighted button, while the action buttons go through applyCrop or
 * cancelCrop to the callback.
 */
package app.editor.blur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.cropper.widget.CropView;
import beautyroom.light.spiral.photo.editor2.R;

/**
 * Hosts a CropView and reports either a cancel or the chosen rectangle through CropCallback.
 * setBitmap and setCropListener must be called before onStart runs, because onStart reads bitmap and the
 * buttons reach listener without a null check.
 */
public class CropFragment extends Fragment {

    public CropView cropView;
    public CropCallback listener;
    /**
     * One shared CropClickListener instance serves all fourteen buttons wired in onStart, and
     * myClickHandler routes each click by its view id.
     */
    public View.OnClickListener clickListener = new CropClickListener();
    public Bitmap bitmap;
    /**
     * Passed to the CropView constructor, but onStart resets it to null first, so the view
     * receives null here.
     */
    public String outputPath;
    public Context context;
    public Button[] optionButtons;
    /**
     * Stays false until onStart has built cropView. Until then cancelCrop and applyCrop do nothing, so
     * an early click cannot reach a null cropView.
     */
    public boolean ready = false;


    public interface CropCallback{
        void onCancel();

        /**
         * Called with the selected crop rectangle.
         */
        void onCrop(int left, int top, int right, int bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps this fragment instance across configuration changes, so the bitmap and listener
        // stored through the setters stay in the same object.
        setRetainInstance(true);
        final View v = inflater.inflate(R.layout.fragment_crop, container, false);
        final HorizontalScrollView scrollView =  v.findViewById(R.id.horizontalScrollView);
        final LinearLayout footer = v.findViewById(R.id.ll_fragment_crop_footer); // Footer
        // Runs after 500 ms so the footer has been measured, then scrolls right by the width of
        // its first child; the footer must have at least one child or getChildAt(0) returns null.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(footer.getChildAt(0).getMeasuredWidth(), 0);
            }
        }, 500L);
        // At 1500 ms, a second post returns the strip to its left edge and undoes the first
        // scroll.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            }
        }, 1500L);
        return v;
    }

    public final void cancelCrop(){
        if(ready)
            listener.onCancel();
    }

    public final void applyCrop(){
        if(ready)
            listener.onCrop(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
    }

    /**
     * Unlike cancelCrop, this calls onCancel without checking ready, so it works before onStart
     * but needs listener to be set already.
     */
    public void abortCrop() {
        listener.onCancel();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onStart passes context to CropView, so attaching must come before onStart, which the
        // fragment lifecycle guarantees.
        context = getActivity();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCropListener(CropCallback listener){
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Resets every button to black_50, then highlights one. btn must be 0 to 10, and optionButtons
     * is null until onStart has filled it.
     */
    public void selectButton(int btn) {
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setTextColor(ContextCompat.getColor(getActivity(),R.color.black_50));
        }
        optionButtons[btn].setTextColor(ContextCompat.getColor(getActivity(),R.color.bg_main2));
    }

    public void myClickHandler(View v) {
        // button1 to button11 map to CropView modes 0 to 10 and to the same optionButtons index;
        // button4, for example, gives mode 3 and highlights optionButtons[3]. button_ok and
        // button_apply_action both apply the crop, and any other id does nothing.
        switch (v.getId()) {
            case R.id.button1:
                cropView.setMode(0);
                selectButton(0);
                break;
            case R.id.button2:
                cropView.setMode(1);
                selectButton(1);
                break;
            case R.id.button3:
                cropView.setMode(2);
                selectButton(2);
                break;
            case R.id.button4:
                cropView.setMode(3);
                selectButton(3);
                break;
            case R.id.button5:
                cropView.setMode(4);
                selectButton(4);
                break;
            case R.id.button6:
                cropView.setMode(5);
                selectButton(5);
                break;
            case R.id.button7:
                cropView.setMode(6);
                selectButton(6);
                break;
            case R.id.button8:
                cropView.setMode(7);
                selectButton(7);
                break;
            case R.id.button9:
                cropView.setMode(8);
                selectButton(8);
                break;
            case R.id.button10:
                cropView.setMode(9);
                selectButton(9);
                break;
            case R.id.button11:
                cropView.setMode(10);
                selectButton(10);
                break;
            case R.id.button_ok:
                applyCrop();
                break;
            case R.id.button_apply_action:
                applyCrop();
                break;
            case R.id.button_cancel_action:
                cancelCrop();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        outputPath = null;

        ready = true;
        // The crop area spans the full screen width and the screen height minus 156 pixels; on a
        // display 1920 pixels tall, h is 1764.
        int h = getResources().getDisplayMetrics().heightPixels - 156;

        cropView = new CropView(context, outputPath, getResources().getDisplayMetrics().widthPixels, h, bitmap, 1);

        RelativeLayout r = getView().findViewById(R.id.crop_view_container);
        // WRAP_CONTENT together with both centering rules puts the CropView in the middle of
        // crop_view_container.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        l.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        l.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        r.addView(cropView, l);

        // This order sets each button's index for selectButton: button1 is index 0 and button11 is
        // index 10, matching the modes in myClickHandler.
        optionButtons = new Button[11];
        optionButtons[0] = getView().findViewById(R.id.button1);
        optionButtons[1] = getView().findViewById(R.id.button2);
        optionButtons[2] = getView().findViewById(R.id.button3);
        optionButtons[3] = getView().findViewById(R.id.button4);
        optionButtons[4] = getView().findViewById(R.id.button5);
        optionButtons[5] = getView().findViewById(R.id.button6);
        optionButtons[6] = getView().findViewById(R.id.button7);
        optionButtons[7] = getView().findViewById(R.id.button8);
        optionButtons[8] = getView().findViewById(R.id.button9);
        optionButtons[9] = getView().findViewById(R.id.button10);
        optionButtons[10] = getView().findViewById(R.id.button11);
        for (Button b:optionButtons) {
            b.setOnClickListener(clickListener);
        }

        getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

        // Starts in mode 0 with the first button highlighted, which is the same state a click on
        // button1 produces.
        selectButton(0);
        cropView.setMode(0);
    }

    /**
     * Forwards every click to the enclosing fragment's myClickHandler, so all routing lives in one
     * switch.
     */
    public class CropClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myClickHandler(v);
        }
    }

}
