package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import beautyroom.light.spiral.photo.editor2.R;
import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;
import photoeditor.collage.app.ui.CollageBinding;
import photoeditor.collage.app.util.AdsInitializer;
import photoeditor.collage.app.util.FileUtils;
import photoeditor.collage.app.view.rotate.CollageLayout;
import photoeditor.collage.app.view.sticker.EditorCallback;
import photoeditor.graphics.core.model.collage.border.BorderConfig;
import photoeditor.graphics.core.model.collage.decor.DecorateItem;
import photoeditor.graphics.core.model.collage.grid.StickerGroup;
import photoeditor.graphics.core.model.collage.grid.StickerItem;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {
    public CollageView collageView2;
    public int borderColorIndex;
    public RelativeLayout cropPanel;
    public CollageBinding binding;
    public AdsInitializer appSettings;
    public int selectedIndex2 = -1;
    public boolean hasChanges = false;
    public int cellCount = 11;
    public ViewGroup containerLayout;
    public Activity activity = this;
    public NinePatchDrawable backgroundDrawable;
    public boolean blurMode = false;
    public Bitmap collageBitmap = null;
    public SeekBar blurSeekBar;
    public SeekBar blurBar;
    public LinearLayout blurPanel;
    public SeekBar eraserSizeSeekBar;
    public SeekBar alphaSeekBar;
    public View overlayView;
    public ImageButton blurModeIcon;
    public View overlayView2;
    public CircleSizePaint circlePaint;
    public SeekBar focalBar;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;
    public Animation fadeInAnimation2;
    public DrawingView collageCanvas;


    public DialogInterface.OnClickListener dialogClickListener = new PositiveClickListener();

    public boolean borderHidden = false;
    public float baseScale = 1.0f;
    public boolean processing = false;

    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            boolean isCascade;
            int id = seekBar.getId();

            if (id == R.id.seekbar_round) {
                if (collageView2 != null) {
                    CollageView.setCornerRadius(collageView2, (float) progress);
                }
            } else if (id == R.id.seekbar_padding) {
                if (collageView2 != null) {
                    CollageView.applyPadding(collageView2, collageView2.currentIndex, progress, false);
                }
            } else if (id == R.id.seekbar_size) {
                if (collageView2 != null) {
                    CollageView.transformCell(collageView2, collageView2.currentIndex, collageView2.animMatrix, progress, false);
                }
            } else if (id != R.id.seekbar_collage_blur) {
                if (id == R.id.seekbar_sticker_opacity) {
                    if (getStickerView(CollageArtActivity.this) != null) {
                        getStickerView(CollageArtActivity.this).setBitmapAlpha(progress);
                    }
                } else if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                    if (getStickerView(CollageArtActivity.this) != null) {
                        // The blur value is truncated to int before it is applied.
                        int valueBlur = (int) FileUtils.toBlurValue(progress);
                        getStickerView(CollageArtActivity.this).setBlurSticker(valueBlur);
                    }
                } else if (id == R.id.seekbar_cascade_number) {
                    CollageView collageView = collageView2;
                    if (collageView != null) {
                        // Progress 0 maps to one grid step, so gridCount is never below 1.
                        collageView.gridCount = progress + 1;
                        collageView.invalidate();
                    }
                } else if (id == R.id.seekbar_collage_border) {
                    // A non-positive baseScale is reset to 1, so the width factor is always
                    // positive.
                    if (baseScale <= 0) {
                        baseScale = 1;
                    }
                    // The width is (progress - 1) * baseScale * 0.4. For example, progress 11 with
                    // baseScale 2 gives 8.0, and progress 0 gives -0.4 * baseScale. The value is
                    // written to a static field, so it is shared by every reader of BorderConfig.
                    float scale2 = (float) (progress - 1);
                    BorderConfig.borderWidth = scale2 * baseScale * 0.4f;
                    CollageView collageView = collageView2;
                    if (collageView != null) {
                        collageView.invalidate();
                    }
                }
            }
            // Blur changes while dragging are throttled: the refresh runs only when more than 350
            // ms have passed since the last edit time. onStartTrackingTouch resets that time, so
            // the first 350 ms of a drag never refresh, and onStopTrackingTouch applies the final
            // value without the throttle.
            if ((id == R.id.seekbar_collage_blur || id == R.id.seekbar_collage_blur_cascade) && System.currentTimeMillis() - getLastEditTime(CollageArtActivity.this) > 350) {
                // The time is stored before setProgress below, so any listener call that
                // setProgress triggers lands inside the 350 ms window and skips the refresh.
                setLastEditTime(CollageArtActivity.this, System.currentTimeMillis());
                // The radius is progress / 4, clamped to 0..25 and then truncated to int. For
                // example, 61 gives 15.25 and becomes 15, and 120 gives 30 and is capped at 25.
                float scale = ((float) progress) / 4.0f;
                isCascade = id == R.id.seekbar_collage_blur_cascade;
                if (scale > 25) {
                    scale = 25.0f;
                }
                if (scale < 0.0f) {
                    scale = 0.0f;
                }
                if (isCascade) {
                    if (blurSeekBar != null) {
                        blurSeekBar.setProgress(progress);
                    }
                } else if (blurBar != null) {
                    blurBar.setProgress(progress);
                }
                if (collageView2 != null) {
                    collageView2.refreshBase((int) scale, isCascade);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            setLastEditTime(CollageArtActivity.this, System.currentTimeMillis());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            boolean cascade;
            int id = seekBar.getId();
            if (id == R.id.seekbar_collage_blur || id == R.id.seekbar_collage_blur_cascade) {
                int val = seekBar.getProgress();
                float blur = ((float) val) / 4.0f;
                cascade = id == R.id.seekbar_collage_blur_cascade;
                if (blur > 25) {
                    blur = 25.0f;
                }
                if (blur < 0.0f) {
                    blur = 0.0f;
                }
                if (cascade) {
                    if (blurSeekBar != null) {
                        blurSeekBar.setProgress(val);
                    }
                } else if (blurBar != null) {
                    blurBar.setProgress(val);
                }
                if (collageView2 != null) {
                    collageView2.refreshBase((int) blur, cascade);
                }
            } else if (id == R.id.seekbar_sticker_motion_blur_distance || id == R.id.seekbar_sticker_motion_blur_angle) {
                if (getStickerView(CollageArtActivity.this) != null) {
                    // Distance is progress / 10 and angle is progress * 0.45. For example, 35 and
                    // 200 give 3.5 and 90.0. Motion blur and focal zoom are applied only on
                    // release, not while dragging.
                    float distance = getMotionBlurDistanceBar(CollageArtActivity.this).getProgress() / 10.0f;
                    float angle = ((float) getMotionBlurAngleBar(CollageArtActivity.this).getProgress()) * 0.45f;
                    getStickerView(CollageArtActivity.this).setMotionBlur(distance, angle);
                }
            } else if (id == R.id.seekbar_sticker_focal_zoom_vertical || id == R.id.seekbar_sticker_focal_zoom_horizontal) {
                if (getStickerView(CollageArtActivity.this) != null) {
                    // Raw progress values are passed to setFocalZoom, vertical first and then
                    // horizontal.
                    getStickerView(CollageArtActivity.this).setFocalZoom(getFocalVerticalBar(CollageArtActivity.this).getProgress(), getFocalHorizontalBar(CollageArtActivity.this).getProgress());
                }
            }
        }
    }

    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    // The transform is applied once, on touch-up, and is skipped when no matrix is
                    // available.
                    Matrix matrix = getTransformMatrix();
                    if (matrix != null) {
                        item.applyMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    }

    public class CollageView extends View {
        public float scale;

        public int currentIndex;
        public List<StickerGroup> cellGroups;
        public float minScale = 0.1f;
        public Matrix animMatrix;
        public Rect clipRect;
        public Bitmap[] bitmaps;
        public boolean isLocked;
        public StickerItem selectedPage;
        public Paint paint;
        public Matrix savedMatrix;
        public float rotation;


        public boolean isAnimating;
        public boolean dragging;
        public Rect invalidRect;
        public int cellWidth2;
        public long lastFrameTime;
        public float pageScale;
        public int animStep;
        public int frameInterval;
        public int stepCount;
        public int animDelay;
        public int selectedCell;


        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLocked) {
                    CollageView collageView = CollageArtActivity.this.collageView2;
                    CollageView.dispatchMoveOn(collageView, e.getX(), e.getY(), false);
                }

                CollageView collageView = CollageArtActivity.this.collageView2;
                // The double tap is consumed only when a current index exists.
                if (collageView.currentIndex >= 0) {
                    CollageView.cellIndexFor(collageView, 1);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                if (!isLocked) {
                    CollageView collageView = CollageArtActivity.this.collageView2;
                    CollageView.dispatchMoveOn(collageView, ev.getX(), ev.getY(), true);
                }

                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent ev) {
                return true;
            }
        }

        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A negative selectedCell means no cell is selected, so the gesture is ignored but
                // still consumed.
                if (selectedCell >= 0) {
                    scale = detector.getScaleFactor();
                    if (detector.isInProgress()) {
                        // The scale factor is per event and is clamped to 0.1..5.0, so repeated
                        // events compound. For example, two events of 1.1 scale the item by 1.21.
                        scale = Math.max(0.1f, Math.min(scale, 5.0f));
                        selectedPage = cellGroups.get(currentIndex).items[selectedCell];
                    } else {
                        scale = Math.max(0.1f, Math.min(scale, 5.0f));
                        selectedPage = cellGroups.get(currentIndex).items[selectedCell];
                    }

                    // With borders hidden the item is scaled without a pivot; otherwise it is
                    // scaled around the centre of its bounds.
                    if (CollageArtActivity.this.borderHidden) {
                        StickerItem stickerItem = selectedPage;
                        float f = scale;
                        stickerItem.scaleBy(f, f);
                    } else {
                        StickerItem stickerItem = selectedPage;
                        float f = scale;
                        stickerItem.scaleAt(f, f, stickerItem.bounds.centerX(), selectedPage.bounds.centerY());
                    }

                    CollageView.this.invalidate();
                    CollageView.this.requestLayout();
                }

                return true;
            }
        }

        public class AnimationRunnable implements Runnable {

            @Override
            public void run() {
                boolean continueAnimation = true;
                long curTime = System.nanoTime();
                // Milliseconds since the last frame, divided by frameInterval, give the number of
                // steps to advance. For example, 50 ms with an interval of 16 gives 3, and
                // anything below one interval still advances 1. frameInterval must be non-zero.
                int rate = (int) (((float) (curTime - lastFrameTime)) / 1000000.0f);
                rate /= frameInterval;
                if (rate <= 0) {
                    rate = 1;
                }

                // The first step always advances by exactly 1, because lastFrameTime may still
                // hold the end of an earlier run.
                if (animStep == 0) {
                    animStep++;
                } else {
                    animStep += rate;
                }

                transformCell(CollageView.this, 0, animMatrix, computeOffset(animStep), false);
                // animStep can jump past stepCount, so computeOffset may receive an overshot value
                // on the last frame.
                if (animStep >= stepCount) {
                    continueAnimation = false;
                    dragging = false;
                }

                if (continueAnimation) {
                    postDelayed(this, (long) animDelay);
                } else {
                    // On the final frame animMatrix is restored from savedMatrix, after the last
                    // transform has been applied.
                    animMatrix.set(savedMatrix);
                }

                // Only the frame of item 0 in the current group is redrawn, rounded outward so
                // partially covered pixels are included.
                cellGroups.get(currentIndex).items[0].frame.roundOut(invalidRect);
                invalidate(invalidRect);
                // The time is taken after the frame's work, so the next rate measures from the end
                // of this frame.
                lastFrameTime = System.nanoTime();
            }
        }

        public class RotationSnapListener implements CollageLayout.OnRotateListener {
            @Override
            public void onRotate(CollageLayout rotationWidget) {
                if (selectedCell >= 0) {
                    float angle = rotationWidget.getAngle();
                    selectedPage = cellGroups.get(currentIndex).items[selectedCell];
                    float galleryRotation = normalizeAngle(selectedPage.angle);
                    // When the item already sits at a multiple of 90 and the gesture has moved
                    // less than 4 from the last angle, the item is held there and no rotation is
                    // applied.
                    if ((galleryRotation == 0.0f || galleryRotation == 90.0f || galleryRotation == 180.0f || galleryRotation == -180.0f || galleryRotation == -90.0f)
                            && Math.abs(rotation - angle) < 4.0f) {
                        isAnimating = true;
                        return;
                    } else {
                        float stripRight = galleryRotation - rotation;
                        // Each check snaps the gesture angle so the item lands exactly on the
                        // matching right angle when it is within 4 of it.
                        if (Math.abs(stripRight + angle) < 4.0f) {
                            angle = rotation - galleryRotation;
                            isAnimating = true;
                        }
                        if (Math.abs(90.0f - (stripRight + angle)) < 4.0f) {
                            angle = (rotation + 90.0f) - galleryRotation;
                            isAnimating = true;
                        }
                        if (Math.abs(180.0f - (stripRight + angle)) < 4.0f) {
                            angle = (rotation + 180.0f) - galleryRotation;
                            isAnimating = true;
                        }
                        if (Math.abs(-180.0f - (stripRight + angle)) < 4.0f) {
                            angle = (rotation - 0.024902344f) - galleryRotation;
                            isAnimating = true;
                        }
                        if (Math.abs(-90.0f - (stripRight + angle)) < 4.0f) {
                            angle = (rotation - 0.049804688f) - galleryRotation;
                            isAnimating = true;
                        } else {
                            isAnimating = false;
                        }
                    }

                    // Only the change since the previous callback is applied, and the new angle
                    // becomes the reference for the next one.
                    selectedPage.rotateBy(rotation - angle);
                    rotation = angle;
                    CollageView.this.invalidate();
                    CollageView.this.requestLayout();
                }
            }
        }

    }

    /**
     * Ignores every click; the dialog's default dismissal still happens.
     */
    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public class PositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button toggles edit mode. Negative, neutral and other values do
            // nothing.
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            CollageArtActivity.this.toggleEditMode();
        }
    }


    public class ClearSelectionListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // collageView2 must be non-null here, because this call is not guarded.
            CollageView.updateCell(collageView2, collageView2.selectedCell, borderColorIndex, borderColorIndex);
            getUndoButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public String mimeType;
        public MediaScannerConnection scanner;

        /**
         * connect() is asynchronous, so the scan starts in onMediaScannerConnected, not here.
         */
        public MediaScanClient(Context context, File file, String str) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            // Each client scans one file and disconnects when that scan completes.
            this.scanner.disconnect();
        }
    }


}
