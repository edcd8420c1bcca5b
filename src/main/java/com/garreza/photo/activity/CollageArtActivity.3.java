package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import beautyroom.light.spiral.photo.editor2.R;

import app.editor.blur.CropFragment;
import lib.collage.editor.util.DisplayUtils;
import lib.collage.editor.view.sticker.BackHandler;
import lib.collage.editor.view.sticker.EditorCallback;
import lib.collage.editor.view.sticker.EraserView;
import lib.collage.editor.view.sticker.StickerItem;
import lib.collage.editor.view.sticker.StickerView;
import lib.media.core.io.bitmap.decode.util.BitmapLoader;

import java.io.File;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {
    /**
     * Static, so the value is shared by every instance and survives recreation of the activity.
     */
    public static boolean isPreviewMode=false;
    public CropFragment binding;
    public int selectedIndex=-1;

    public LinearLayout eraserControls;
    public RelativeLayout cropPanel;

    public Button[] toolButtons;
    public ViewFlipper flipper;
    public FrameLayout stickerContainer;
    public FrameLayout bottomPanel;
    
    
    public Bitmap[] cellBitmaps;
    public Bitmap deleteIcon, stickerOverlayBitmap;
    
    public int cellCount = 11;
    public EraserView eraserView;
    public FrameLayout overlayFrame;
    public StickerView stickerView;
    public Button[] colorButtons;

    public Activity activity = this;
    public Context appContext = this;
    public Animation fadeInAnimation,fadeOutAnimation,fadeInAnimation2, fadeOutAnimation2;
    public Button lockButton;

  
    @Override
    public void addStickerItem(StickerItem item, int position) {
        // Both control icons are decoded once and then shared by every sticker added later.
        if (this.deleteIcon == null) {
            this.deleteIcon = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_delete);
        }

        if (this.stickerOverlayBitmap == null) {
            this.stickerOverlayBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_zoom);
        }

        Object newSticker;
        // Type 0 loads from assets and type 2 from a file path; any other type is ignored without
        // feedback.
        if (item.getType() == 0) {
            Bitmap assetBitmap = BitmapLoader.decodeAsset(this, item.assetPath, -1);
            if (assetBitmap == null) {
                // On a failed decode the user sees a long toast and nothing is added to the
                // container.
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), 1).show();
                return;
            }
            newSticker = new StickerView(this.activity, assetBitmap, null, this.deleteIcon, this.stickerOverlayBitmap, item.assetPath, null);
        } else {
            if (item.getType() != 2) {
                return;
            }

            Bitmap fileBitmap = BitmapLoader.decodeFile(item.filePath, -1);
            if (fileBitmap == null) {
                Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), 1).show();
                return;
            }
            newSticker = new StickerView(this.activity, fileBitmap, null, this.deleteIcon, this.stickerOverlayBitmap, item.tag, item.filePath);
        }

        ((StickerView)newSticker).setTextAndStickerSelectedListner(BackHandler.forContainer(this.stickerContainer));
        ((StickerView)newSticker).setStickerViewEditModeListener(this.stickerTouchListener);
        // Listeners are attached before the view is added, and placement runs after, so the new
        // sticker ends up as the only selected one.
        this.stickerContainer.addView((View)newSticker);
        this.applyTextItem((StickerView)newSticker);
    }
    /**
     * Clears the selection on every StickerView child before selecting the given sticker, so at
     * most one is selected; other child types are skipped.
     */
    public void selectSticker(StickerView sticker) {
        FrameLayout container = this.stickerContainer;
        if (container != null && container.getChildCount() > 0) {
            for(int index = 0; index < this.stickerContainer.getChildCount(); ++index) {
                View child = this.stickerContainer.getChildAt(index);
                if (child != null && child instanceof StickerView) {
                    ((StickerView)child).setViewSelected(false);
                }
            }
        }

        sticker.setViewSelected(true);
    }



    /**
     * Fits the sticker bitmap to the screen, then shrinks it to 40% about its own center.
     */
    public final void applyTextItem(StickerView sticker) {
        Matrix matrix = DisplayUtils.createFitMatrix(sticker.getSavedStickerBitmap(),
                    this.getResources().getDisplayMetrics().widthPixels,
                    this.getResources().getDisplayMetrics().heightPixels);
        // The center is taken in bitmap space and mapped through the fit matrix, because
        // postScale's pivot is in the transformed space. A 1000x500 bitmap gives (500, 250) before
        // mapping.
        float[] center = new float[]{(float)sticker.getSavedStickerBitmap().getWidth() / 2.0F, (float)sticker.getSavedStickerBitmap().getHeight() / 2.0F};
        matrix.mapPoints(center);
        matrix.postScale(0.4F, 0.4F, center[0], center[1]);
        sticker.setMatix(matrix);
        this.selectSticker(sticker);

    }
    /**
     * Has no effect unless an eraser is open. With apply false the sticker keeps its bitmap but
     * still takes the eraser's alpha.
     */
    public final void finishBitmapEdit(boolean apply) {
        if (this.eraserView != null) {
            if (apply) {
                this.stickerView.setStickerSource(this.eraserView.getSourceBitmap());
                this.stickerView.resetTransform(0.0F, 0.0F, 0, 0, 0);
            }

            this.eraserView.cleanUp();
            this.disableChildEditing();
            this.stickerView.setBitmapAlpha(this.eraserView.getBitmapAlpha());
            this.bottomPanel.removeView(this.eraserView);
            // Clearing the reference makes a repeated call a no-op.
            this.eraserView = null;
            // 8 is View.GONE and 0 is View.VISIBLE.
            this.cropPanel.setVisibility(8);
            this.eraserControls.setVisibility(0);
        }

    }

    @Override
    public void applyItemChange(StickerItem item, int position) {
    }
    // Shows panel k in the flipper, sliding forward or back depending on the current panel.
    public void switchPanel(int k){
        // Does nothing before the flipper exists. For k outside 0-8 and 10 the panel stays put and
        // tool 0 stays highlighted.
        if (this.flipper != null) {

        // Highlight is reset to tool 0 first, so k == 0 needs no call of its own.
        updateToolButtons(0);
        int j=flipper.getDisplayedChild();
        if(j!=1)showColorPanel();
        if(k==0){
            if(j!=0){
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);
            flipper.setDisplayedChild(0);}
        }
        else if(k==1)
            {
            updateToolButtons(1);
            if(j!=1){
            if(j==0){
            // The "2" in-animation with the plain out-animation is used when moving to a higher
            // panel, the opposite pair when moving to a lower one.
            flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            }
            else {
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);
            }
            flipper.setDisplayedChild(1);
        }
        }

else if(k==2) {
            updateToolButtons(2);
            if(j!=2){
            if (j==0||j==1) {
                flipper.setInAnimation(fadeInAnimation2);
                flipper.setOutAnimation(fadeOutAnimation);
            }
            else{
                flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);}
            flipper.setDisplayedChild(2);}
        }
else if(k==3) {
            updateToolButtons(3);
            if(j!=3){
            if(j==10){
                flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);
            }
            else{
            flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);}
            flipper.setDisplayedChild(3);}
        }

        else if(k==4) {updateToolButtons(4);
            if(j!=4){
            if(j==0){
                flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            }
            
            else{
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);}
            flipper.setDisplayedChild(4);}
        }
        else if(k==5) {updateToolButtons(5);
            if(j!=5){
            if( j<5){
                flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            }
            
            else{
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);}
            flipper.setDisplayedChild(5);}
        }
        else if(k==6) {updateToolButtons(6);
            if(j!=6){
            if( j<6){
                flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            }
            
            else{
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);}
            flipper.setDisplayedChild(6);}
        }
        else if(k==7) {updateToolButtons(7);
            if(j!=7){
            if( j<7){
                flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            }
            
            else{
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);}
            flipper.setDisplayedChild(7);}
        }
        else if(k==8) {updateToolButtons(8);
            if(j!=8){
            if( j<8){
                flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            }
            
            else{
            flipper.setInAnimation(fadeInAnimation);
            flipper.setOutAnimation(fadeOutAnimation2);}
            flipper.setDisplayedChild(8);}
        }
        
        // Code 10 shows flipper child 9 and removes every tool highlight.
        if(k==10){updateToolButtons(-1);
        if(j!=10){
        flipper.setInAnimation(fadeInAnimation2);
            flipper.setOutAnimation(fadeOutAnimation);
            
            flipper.setDisplayedChild(9);}
        }
    }}
    /**
     * k must be -1 or 0-9; -1 clears the highlight. The order of toolButtons must match
     * DEFAULT_TOOL_ICONS and SELECTED_TOOL_ICONS.
     */
    public final void updateToolButtons(int k) {
        
        if (this.toolButtons == null) {
            this.toolButtons = new Button[10];
this.toolButtons[0] = findViewById(R.id.button_collage_layout);
        this.toolButtons[1] = (Button)findViewById(R.id.button_mirror_sticker);
        this.toolButtons[2] = (Button)findViewById(R.id.button_collage_background);
        this.toolButtons[3] = (Button)findViewById(R.id.button_collage_custom);
        this.toolButtons[4] = (Button)findViewById(R.id.button_collage_ratio);
        this.toolButtons[5] = (Button)findViewById(R.id.button_collage_blur);
        this.toolButtons[6] = (Button)findViewById(R.id.button_collage_cascade);
        this.toolButtons[7] = (Button)findViewById(R.id.button_collage_border);
        this.toolButtons[8] = findViewById(R.id.button_mirror_pen);
         this.toolButtons[9] = (Button)findViewById(R.id.button_mirror_text);
        
            
        }
        // The previous tool gets its default icon back before the new one is highlighted.
        if(this.selectedIndex>=0){
        this.toolButtons[selectedIndex].setCompoundDrawablesWithIntrinsicBounds(null,ContextCompat.getDrawable(this, DEFAULT_TOOL_ICONS[this.selectedIndex]), null,null);
    }
        if(k>=0){
        this.toolButtons[k].setCompoundDrawablesWithIntrinsicBounds(null,ContextCompat.getDrawable(this, SELECTED_TOOL_ICONS[k]),null,null);
    }
        selectedIndex=k;
        // The lock icon is refreshed from isPreviewMode on every call.
        this.lockButton.setCompoundDrawablesWithIntrinsicBounds(0,isPreviewMode?R.drawable.ic_locked:R.drawable.ic_unlock,0,0);
        // Only the pen tool (index 8) receives touches on the overlay.
        if (k==8) {
            this.overlayFrame.setOnTouchListener(this.canvasTouchListener);
            Log.e("pentouch","pentouch");
        } else {
            this.overlayFrame.setOnTouchListener(null);
            Log.e("pentouch","null");
        }
        
    }

    
    /**
     * Codes 1-6 pick a zoom or edge-limit message; any other code shows nothing.
     */
    public void showHintToast(int hintType) {
        Object message = null;
        int messageRes;
        if (hintType == 1) {
            messageRes = R.string.collage_lib_maximum_zoom;
            message = this.getString(messageRes);
        } else if (hintType == 2) {
            messageRes = R.string.collage_lib_minimum_zoom;
            message = this.getString(messageRes);
        } else if (hintType == 6) {
            messageRes = R.string.collage_lib_max_bottom;
            message = this.getString(messageRes);
        } else if (hintType == 5) {
            messageRes = R.string.collage_lib_max_top;
            message = this.getString(messageRes);
        } else if (hintType == 4) {
            messageRes = R.string.collage_lib_max_right;
            message = this.getString(messageRes);
        } else if (hintType == 3) {
            messageRes = R.string.collage_lib_max_left;
            message = this.getString(messageRes);
        }

        if (message != null) {
            Toast toast = Toast.makeText(this.appContext, (CharSequence)message, 0);
            // 17 is Gravity.CENTER; the default offsets are halved.
            toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    /**
     * selected must be 0 to cellCount - 1. Every button is reset to black_50 before the chosen one
     * gets bg_main2.
     */
    public final void updateRatioButtons(int selected) {
        if (this.colorButtons == null) {
            // cellCount (11) must match the number of ids assigned below.
            this.colorButtons = new Button[this.cellCount];
            this.colorButtons[0] = (Button)this.findViewById(R.id.button11);
            this.colorButtons[1] = (Button)this.findViewById(R.id.button21);
            this.colorButtons[2] = (Button)this.findViewById(R.id.button12);
            this.colorButtons[3] = (Button)this.findViewById(R.id.button32);
            this.colorButtons[4] = (Button)this.findViewById(R.id.button23);
            this.colorButtons[5] = (Button)this.findViewById(R.id.button43);
            this.colorButtons[6] = (Button)this.findViewById(R.id.button34);
            this.colorButtons[7] = (Button)this.findViewById(R.id.button45);
            this.colorButtons[8] = (Button)this.findViewById(R.id.button57);
            this.colorButtons[9] = (Button)this.findViewById(R.id.button169);
            this.colorButtons[10] = (Button)this.findViewById(R.id.button916);
        }
        for (int index = 0; index < this.cellCount; ++index) {
            this.colorButtons[index].setTextColor(ContextCompat.getColor(this, R.color.black_50));
        }
        this.colorButtons[selected].setTextColor(ContextCompat.getColor(this, R.color.bg_main2));
    }
        /**
         * Scans one file. It connects in the constructor, scans once connected, and disconnects
         * when that scan completes.
         */
        public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection scanner;
        public String mimeType, filePath;

        public MediaScanClient(Context context, File file, String mimeType) {

            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // Runs only after the connection is up; calling scanFile earlier on the same
            // connection would not work.
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }
    
}
