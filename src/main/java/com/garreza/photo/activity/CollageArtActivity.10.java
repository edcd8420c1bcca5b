package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import beautyroom.light.spiral.photo.editor2.R;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;

import lib.collage.maker.adapter.GridListAdapter;
import lib.collage.maker.frame.callback.BackHandler;
import lib.collage.maker.frame.callback.EditorCallback;
import lib.collage.maker.frame.layout.CollageLayout;
import lib.collage.maker.picker.ImagePicker;
import lib.collage.maker.util.AdsInitializer;
import lib.collage.maker.util.Utils;
import lib.shape.grid.draw.model.cell.HandlePoint;
import lib.shape.grid.draw.model.cell.ShapeLayout;
import lib.shape.grid.draw.model.cell.StickerGroup;
import lib.shape.grid.draw.model.decorate.DecorateItem;
import lib.shape.grid.draw.model.dimen.ShapeDimens;
import lib.shape.grid.draw.model.effect.EffectParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements
        EditorCallback, View.OnClickListener {
    public static boolean isPreviewMode = false;
    public AdsInitializer mAppSettings_Xml;
    public BackHandler mBackHandler;
    public Bitmap[] mTexturesBitmapArray;
    public float mLayoutScale;
    public ViewFlipper mViewFlipper;
    public int mBorderColorIndex;
    public RecyclerView mTextureListView;
    public CollageView mCollageView;
    public LinearLayout mToolbarLayout;
    public int mCollageWidth;
    public int mCollageHeight;
    public ViewGroup mImageContainer;
    public GridListAdapter grid_bottom_list;
    public int mBackgroundColor;
    public CollageLayout mTextPanel;
    public SeekBar mTransparencySeekBar;
    public RelativeLayout mBottomView;
    public SeekBar mAngleSeekBar;
    public TextView mEraserIntensityValue;
    public NinePatchDrawable mNinePatchBackground;
    public CircleSizePaint mCircleSizePaint;
    public Button mApplyButton;
    public ImageButton mBackButton;
    public EffectParams[] mEffectMatrixParams;
    public ImagePicker mImagePicker;
    public Button[] cell_shape_buttons;
    public SeekBar mCornerSizeSeekBar;
    public SeekBar mBlurSeekBar;
    public SeekBar mRotationSeekBar;
    public SeekBar mAlphaSeekBar;
    public FrameLayout mContentFrame;
    public View mTopPanel;
    public View mRootView;
    public View mBottomPanel;
    public SeekBar mBorderSizeSeekBar;
    public Animation mFadeInAnimation;
    public TextView mHeaderText;
    public Animation mFadeOutAnimation;
    public SeekBar mSaturationSeekBar;
    public ImageView item_Image;
    public SeekBar mHorizontalFocusSeekBar;
    public OverlayView mOverlayView;
    public int mSelectedViewIndex = -1;
    public boolean isShapeViewVisible = false;
    public int mDefaultCellIndex = 11;
    public Activity mActivity = this;
    public b.m.a.c_2 mFragmentActivity = this;
    public int mDefaultColorIndex = 14;
    public Bitmap mBackgroundPreviewBitmap = null;
    public Bitmap bitmap_filterPreview = null;
    public Context mContext = this;
    public boolean border_hide = false;
    public float mCollageScaleX = 1.0F;
    public float mScaleY = 1.0F;
    public boolean isfilterWarningShown = false;
    public int fragmentContainerId = R.id.collage_text_view_fragment_container;

    /**
     * Asks the system media scanner to index one saved file: connects on construction, scans once
     * connected, and disconnects when the scan reports back.
     */
    public final class MediaScanClient implements
            MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanClient(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // The scan can only start after the connection is up, so it is issued from this
            // callback rather than from the constructor.
            this.scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // One scan per client, so the connection is released as soon as the result arrives.
            this.scanner.disconnect();
        }
    }

    /**
     * Dialog button handler that re-lays out the cells with the current border colour index and
     * clears the selected state of the undo button.
     */
    public class ClearSelectionListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            CollageView.layoutCells(mCollageView, mCollageView.mSelectedIndex, mBorderColorIndex,
                    mBorderColorIndex);
            getUndoButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class DecorateViewHierarchyListener implements
            ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to the watched group is cast to DecorateView, so only DecorateView
            // children may be added there.
            DecorateView decorateView = (DecorateView) child;
            decorateView
                    .setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {

                        @Override
                        public void onTouchUp(DecorateItem decorateItem) {
                            Matrix transformationMatrix = getTransformMatrix();

                            // When no transform is available, the item keeps the one it already
                            // has.
                            if (transformationMatrix != null) {
                                decorateItem.setTransform(transformationMatrix);
                            }
                        }
                    });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    }

    public class CollageView extends View {
        public Bitmap mFrameBitmap;
        public RectF mFrameRect;
        public float mLastTouchX;
        public float dx;
        public float mLastTouchY;
        public Bitmap[] mCellBitmaps;
        public int gridWidth;
        public int gridHeight;
        public boolean isMoved;
        public Bitmap baseBitmap;
        public int mDrawMode = 5;
        public float mMinScale = 0.1F;
        public RectF mTopCellRect = new RectF();
        public int mAnimationIndex;
        public int mAnimationDuration;
        public int mCanvasWidth;
        public int mCanvasHeight;
        public int mBackgroundType;
        public RectF mFillRect2;
        public Rect mSourceRect;
        public Paint mSelectionPaint;
        public RectF mBottomCellRect;
        public int mFrameCount;
        public float baseWidth;
        public float baseHeight;
        public RectF[] mInnerRects;
        public int selectedIndex;
        public RectF mFullBounds;
        public Matrix transformationMatrix;
        public RectF mLeftCellRect;
        public Paint cellBorderPaint;
        public ArrayList<StickerGroup> mDecorateItems;
        public Matrix matrix;
        public boolean isNeedOptimizeCell;
        public Paint mPaint;
        public Paint cell_paint;
        public Paint touch_paint;
        public Paint bg_paint;
        public float radius;
        public RectF dirtyRect;
        public int mSelectedIndex;
        public List<ShapeLayout> mCollageLayouts;
        public Matrix animMatrix;
        public float scaleX;
        public float scaleY;
        public int mViewportWidth;
        public int mViewportHeight;
        public Paint fillPaint;
        public RectF rectF;
        public Bitmap moveBtn1;

        public class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (!isDeleteLockActive) {
                    CollageView.dispatchMoveOn(CollageArtActivity.this.mCollageView, event.getX(), event.getY(), false);
                }
                CollageView collageView = CollageArtActivity.this.mCollageView;
                // Returns false, leaving the double tap unhandled, when no layout is selected
                // after dispatching the touch.
                if (collageView.selectedIndex < 0) {
                    return false;
                }
                CollageView.cellIndexFor(collageView, 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // While the delete handle is held, taps are not dispatched, so the pending delete
                // keeps its target.
                if (!isDeleteLockActive) {
                    CollageView.dispatchMoveOn(CollageArtActivity.this.mCollageView, event.getX(), event.getY(), true);
                }
                return true;
            }
        }

        @Override
        public void onDraw(Canvas canvas1) {
            // Nothing is drawn unless the view is in draw mode 5.
            if (this.mDrawMode == 5) {
                int canvasWidth_ = getWidth();
                int canvasHeight_ = getHeight();
                float viewWidth = canvasWidth_;
                // Both extents are derived from the view width. With width 400 and scaleX 1,
                // baseWidth is 100.
                baseWidth = scaleX * viewWidth / 4.0F;
                baseHeight = scaleY * viewWidth / 4.0F;
                canvas1.save();
                if (mBackgroundType == 2) {
                    // The steps divide the base size into mFrameCount + 1 parts. With baseWidth
                    // 100 and 3 frames the step is 25, so the inner frames are inset 25, 50 and
                    // 75. mInnerRects must hold at least mFrameCount rects.
                    float scalePW_ = baseWidth / (mFrameCount + 1);
                    float scalePH_ = baseHeight / (mFrameCount + 1);
                    // Each inner frame is inset one more step from the full bounds
                    for (int i = 0; i < mFrameCount; i++) {
                        float step = i + 1;
                        float insetX = step * scalePW_;
                        float insetY = step * scalePH_;
                        mInnerRects[i].set(gridWidth + insetX, gridHeight + insetY,
                                gridWidth + scaleX * viewWidth - insetX, gridHeight + scaleY * viewWidth - insetY);
                    }
                }

                mFullBounds.set(gridWidth, gridHeight, gridWidth + scaleX * viewWidth,
                        gridHeight + scaleY * viewWidth);
                // Fills the whole canvas first so areas outside the collage bounds never show
                // stale pixels.
                canvas1.drawPaint(cell_paint);
                if (mBackgroundType == 0) {
                    canvas1.drawRect(mFullBounds, bg_paint);
                }
                // Drawing a recycled bitmap throws, so the textured backgrounds (types 1 and 2)
                // are skipped once the bitmap is recycled.
                if (baseBitmap != null && !baseBitmap.isRecycled()
                        && (mBackgroundType == 1 || mBackgroundType == 2)) {
                    mFillRect2.set(mFullBounds);
                    canvas1.drawBitmap(baseBitmap, mSourceRect, mFillRect2, this.mPaint);
                    if (mBackgroundType == 2) {
                        for (int i = 0; i < mFrameCount; i++) {
                            canvas1.drawBitmap(baseBitmap, mSourceRect, mInnerRects[i], this.mPaint);
                        }
                    }
                }
                if (!border_hide) {
                    canvas1.setMatrix(animMatrix);
                }
                int layer;
                if (!border_hide) {
                    float margin = ShapeDimens.margin;
                    // The layer reaches ShapeDimens.margin beyond both sides so cell content drawn
                    // into the margin is kept. Its id is passed on to every cell's draw call.
                    layer = canvas1.saveLayer(-margin, 0.0F, margin + viewWidth, canvasHeight_, null, 31);
                } else {
                    layer = 0;
                }
                for (int cellCount = 0; cellCount < mCollageLayouts.get(selectedIndex).cells.length; cellCount++) {
                    boolean isSelectCell = cellCount == mCollageLayouts.get(selectedIndex).getSelectedIndex();
                    if (border_hide)
                        mCollageLayouts.get(selectedIndex).cells[cellCount].drawWithBorder(
                                canvas1, canvasWidth_, canvasHeight_, cellCount == mSelectedIndex,
                                isNeedOptimizeCell);
                    else
                        mCollageLayouts.get(selectedIndex).cells[cellCount].draw(canvas1, canvasWidth_, canvasHeight_,
                                layer, isSelectCell, false,
                                mCollageLayouts.get(selectedIndex).cells.length == 1);
                }
                if (!border_hide && mSelectedIndex >= 0) {
                    if (mCollageLayouts.get(0).cells.length > 1) {
                        canvas1.drawRect(mCollageLayouts.get(selectedIndex).cells[mSelectedIndex].bounds, mSelectionPaint);
                    }
                }

                if (mFrameBitmap != null && !mFrameBitmap.isRecycled()) {
                    canvas1.drawBitmap(mFrameBitmap, null, mFrameRect, mPaint);
                }
                // In this mode, the four strips around mFullBounds are repainted with the
                // background paint, hiding anything cells drew outside the collage.
                if (border_hide) {
                    canvas1.restore();
                    mTopCellRect.set(0, 0, canvas1.getWidth(),
                            mFullBounds.top);
                    mLeftCellRect.set(0, mFullBounds.top, mFullBounds.left, mFullBounds.bottom);
                    dirtyRect.set(mFullBounds.right, mFullBounds.top,
                            canvas1.getWidth(), mFullBounds.bottom);
                    mBottomCellRect.set(0, mFullBounds.bottom, canvas1.getWidth(),
                            canvas1.getHeight());
                    canvas1.drawRect(mTopCellRect, cell_paint);
                    canvas1.drawRect(mLeftCellRect, cell_paint);
                    canvas1.drawRect(dirtyRect, cell_paint);
                    canvas1.drawRect(mBottomCellRect, cell_paint);
                } else {
                    // Cover the area outside the collage with the background paint
                    if (gridWidth == 0) {
                        canvas1.restore();
                        canvas1.setMatrix(transformationMatrix);
                        canvas1.drawRect(0, 0, mViewportWidth, gridHeight, cell_paint);
                        canvas1.drawRect(gridWidth, gridHeight + viewWidth * scaleY, mViewportWidth, mViewportHeight, cell_paint);
                    } else {
                        canvas1.restore();
                        if (gridHeight == 0) {
                            canvas1.setMatrix(transformationMatrix);
                            canvas1.drawRect(0, 0, gridWidth, mViewportHeight, cell_paint);
                            canvas1.drawRect(gridWidth + viewWidth * scaleX, gridHeight, mViewportWidth, mViewportHeight, cell_paint);
                        }
                    }
                }
                if (!border_hide && mDecorateItems != null && mDecorateItems.get(selectedIndex).isEditable) {
                    canvas1.setMatrix(animMatrix);
                    canvas1.translate(gridWidth, gridHeight);
                    ArrayList<HandlePoint> lstHV = mDecorateItems.get(selectedIndex).handles;
                    if (lstHV != null && !lstHV.isEmpty()) {
                        for (int iv = 0; iv < lstHV.size(); iv++) {
                            if (!lstHV.get(iv).hidden) {
                                touch_paint.setColor(Color.WHITE);
                                // The handle being dragged is drawn in the highlight colour and
                                // all others in white.
                                if (mDecorateItems.get(selectedIndex).selectedHandle == iv) {
                                    touch_paint.setColor(ContextCompat.getColor(CollageArtActivity.this.mContext,
                                            R.color.collage_double_arrow_selected));
                                }
                                canvas1.drawCircle(lstHV.get(iv).position.x, lstHV.get(iv).position.y, radius, touch_paint);
                                canvas1.drawCircle(lstHV.get(iv).position.x, lstHV.get(iv).position.y, radius, cellBorderPaint);
                                matrix.reset();
                                // Centres the arrow icon on the handle before rotating it about
                                // the handle position.
                                matrix.postTranslate(lstHV.get(iv).position.x - moveBtn1.getWidth() / 2,
                                        lstHV.get(iv).position.y - moveBtn1.getHeight() / 2);
                                // Rotates the icon by -atan(1 / slope) in degrees. A slope of 1
                                // gives -45 degrees.
                                matrix.postRotate(-(float) (Math.atan(1.0f / lstHV.get(iv).slope) * (180 / Math.PI)),
                                        lstHV.get(iv).position.x, lstHV.get(iv).position.y);
                                canvas1.drawBitmap(moveBtn1, matrix, touch_paint);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event before the manual handling below.
            scaleDetector.onTouchEvent(event);
            gestureDetector.a(event);
            if (border_hide) {
                getTextPanel(CollageArtActivity.this).onTouch(event);
            }
            int action = event.getAction();

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // Remembers the selection as it was before this touch changes it.
                    previousSelectedIndex = mSelectedIndex;
                    final float x = event.getX();
                    final float y = event.getY();
                    mLastTouchX = x;
                    mLastTouchY = y;
                    isNeedOptimizeCell = false;
                    // Tracks the first finger's id so later moves follow that finger, not
                    // whichever pointer has index 0.
                    mPointerId = event.getPointerId(0);
                    if (border_hide && mSelectedIndex >= 0) {
                        mPinchCenterPointF.set(x, y);
                        cellPivot = mCollageLayouts.get(selectedIndex).cells[mSelectedIndex].getCenterPoint();
                        // The start angle is measured only when the cell reports a centre point.
                        if (cellPivot != null)
                            lastAngle = -Utils.getRotationDegree(x, y, cellPivot[0], cellPivot[1]);
                        isRotationLockActive = mCollageLayouts.get(selectedIndex).cells[mSelectedIndex].isOnRotateHandle(x, y);
                        isDeleteLockActive = mCollageLayouts.get(selectedIndex).cells[mSelectedIndex].isOnDeleteHandle(x, y);
                    } else {
                        dispatchMove(x, y, false);
                    }
                    if (!border_hide) {
                        if (mDecorateItems != null && !mDecorateItems
                                .isEmpty() && mDecorateItems
                                .get(selectedIndex).isEditable) {
                            animMatrix.getValues(tempValues);
                            final float scale_ = tempValues[Matrix.MSCALE_X];
                            final float translateX_ = tempValues[Matrix.MTRANS_X];
                            final float translateY_ = tempValues[Matrix.MTRANS_Y];
                            dx = x - gridWidth;
                            dy = y - gridHeight;
                            // Maps the screen touch into collage space by undoing the animMatrix
                            // translation and scale, then the grid offset. The X scale is used for
                            // both axes. Example: x 300, translate 20, scale 2, gridWidth 40 gives
                            // 100.
                            final float scaledX = (x - translateX_) / scale_ - gridWidth;
                            final float scaledY = (y - translateY_) / scale_ - gridHeight;
                            mDecorateItems.get(selectedIndex).selectedHandle = -1;
                            for (int i = 0; i < mDecorateItems.get(selectedIndex).handles.size(); i++) {
                                HandlePoint item = mDecorateItems.get(selectedIndex).handles.get(i);
                                // Divides the hit radius by the view scale so a handle's touch
                                // target stays the same size on screen. When several handles
                                // overlap, the last one in the list wins.
                                if (item.contains(scaledX, scaledY, radius * 2.0f / scale_) && !item.hidden)
                                    mDecorateItems.get(selectedIndex).selectedHandle = i;
                            }
                            // Lock the screen while a border handle is being dragged
                            if (mDecorateItems.get(selectedIndex).selectedHandle >= 0)
                                hideControls();

                            // Consumes the event and returns before the transform is pushed to the
                            // children at the end of this method.
                            return true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    // While the delete handle is held, moves are ignored; the delete is confirmed
                    // on ACTION_UP instead.
                    if (!isDeleteLockActive) {
                        final int pointerIndex = event.findPointerIndex(mPointerId);
                        final float x_1 = event.getX(pointerIndex);
                        final float y_1 = event.getY(pointerIndex);
                        if (!border_hide && mDecorateItems != null && !mDecorateItems.isEmpty()
                                && mDecorateItems.get(selectedIndex).isEditable
                                && mDecorateItems.get(selectedIndex).selectedHandle >= 0) {
                            animMatrix.getValues(tempValues);
                            // dx and dy hold the previous touch relative to the grid, so this
                            // passes the finger movement since the last event. Example: from x 120
                            // to 130 with gridWidth 40 moves the handle by 10.
                            mDecorateItems.get(selectedIndex).moveSelectedHandle(x_1 - dx - gridWidth, y_1 - dy - gridHeight);
                            dx = x_1 - gridWidth;
                            dy = y_1 - gridHeight;
                            mDecorateItems.get(selectedIndex).updateShapes();
                            // After a handle moves, every cell re-applies its points so all cell
                            // shapes follow the shared border.
                            for (int cellsCount_ = 0; cellsCount_ < mCollageLayouts.get(selectedIndex).cells.length; cellsCount_++) {
                                mCollageLayouts.get(selectedIndex).cells[cellsCount_].applyPoints(
                                        mCollageLayouts.get(selectedIndex).cells[cellsCount_].points, isPreviewMode);
                                applyStrength(selectedIndex, mAlphaFactor, true);
                            }
                            invalidate();
                            return true;
                        }
                        // A move with no selected cell first tries to select the cell under the
                        // finger. If that succeeds, the same event already drags it.
                        if (mSelectedIndex < 0)
                            dispatchMove(x_1, y_1, false);
                        if (mSelectedIndex >= 0) {
                            if (border_hide && isRotationLockActive) {
                                cellPivot = mCollageLayouts.get(selectedIndex).cells[mSelectedIndex].getCenterPoint();
                                float degreeOffset = -Utils.getRotationDegree(x_1, y_1, cellPivot[0], cellPivot[1]);
                                float currentAngle = getRotationAngle(mCollageLayouts.get(selectedIndex).cells[mSelectedIndex].transform);
                                // Snap to a right angle when within 4 degrees of one; hold still when already on one
                                if (currentAngle != 0.0F && currentAngle != 90.0F && currentAngle != 180.0F
                                        && currentAngle != -180.0F && currentAngle != -90.0F
                                        || !(Math.abs(lastAngle - degreeOffset) < 4.0F)) {
                                    // Each branch picks an offset that makes currentAngle -
                                    // lastAngle + degreeOffset land exactly on 0, 90, 180, -180 or
                                    // -90. Example: currentAngle 88, lastAngle 10 and raw offset
                                    // 11 sum to 89, so the offset becomes 12 and rotate gets -2.
                                    if (Math.abs(currentAngle - lastAngle + degreeOffset) < 4.0F) {
                                        degreeOffset = lastAngle - currentAngle;
                                        isNeedOptimizeCell = true;
                                    } else if (Math.abs(90.0F - (currentAngle - lastAngle + degreeOffset)) < 4.0F) {
                                        degreeOffset = lastAngle + 90.0F - currentAngle;
                                        isNeedOptimizeCell = true;
                                    } else if (Math.abs(180.0F - (currentAngle - lastAngle + degreeOffset)) < 4.0F) {
                                        degreeOffset = lastAngle + 180.0F - currentAngle;
                                        isNeedOptimizeCell = true;
                                    } else if (Math.abs(-180.0F - (currentAngle - lastAngle + degreeOffset)) < 4.0F) {
                                        degreeOffset = lastAngle + -180.0F - currentAngle;
                                        isNeedOptimizeCell = true;
                                    } else if (!(Math.abs(-90.0F - (currentAngle - lastAngle + degreeOffset)) < 4.0F)) {
                                        isNeedOptimizeCell = false;
                                    } else {
                                        degreeOffset = lastAngle + -90.0F - currentAngle;
                                        isNeedOptimizeCell = true;
                                    }
                                    mCollageLayouts.get(selectedIndex).cells[mSelectedIndex].rotate(lastAngle - degreeOffset);
                                    // The next move measures its rotation from this possibly
                                    // snapped angle.
                                    lastAngle = degreeOffset;
                                } else {
                                    // Already on a right angle with the finger less than 4 degrees
                                    // away: the cell is held still and lastAngle is left
                                    // unchanged.
                                    isNeedOptimizeCell = true;
                                }
                                final float rotationCenterDistance = (float) Math.sqrt((x_1 - cellPivot[0]) * (x_1 - cellPivot[0]) + (y_1 - cellPivot[1]) * (y_1 - cellPivot[1]));
                                final float newRotatedTouchdownDef = (float) Math.sqrt((mPinchCenterPointF.x - cellPivot[0]) * (mPinchCenterPointF.x - cellPivot[0]) + (mPinchCenterPointF.y - cellPivot[1]) * (mPinchCenterPointF.y - cellPivot[1]));
                                // Scale is the ratio of the finger's distance from the cell centre
                                // now to that at the last reference point. Going from 100 to 150
                                // pixels away gives 1.5.
                                final float rotationScale = rotationCenterDistance / newRotatedTouchdownDef;
                                float cellScale = mCollageLayouts.get(selectedIndex).cells[mSelectedIndex].getScale();
                                // Below mMinScale a cell may only grow, so it cannot shrink past
                                // the minimum by further pinching in.
                                if (cellScale >= mMinScale || cellScale < mMinScale && rotationScale > 1.0F) {
                                    mCollageLayouts.get(selectedIndex).cells[mSelectedIndex].scale(rotationScale, rotationScale);
                                    // Resetting the reference point makes each scale step
                                    // incremental rather than relative to the original touch-down.
                                    mPinchCenterPointF.set(x_1, y_1);
                                }
                            } else {
                                // Drags by the movement since the previous event, then makes this
                                // event the new reference.
                                mCollageLayouts.get(selectedIndex).cells[mSelectedIndex].translate(
                                        x_1 - mLastTouchX, y_1
                                                - mLastTouchY, isPreviewMode);
                                mLastTouchX = x_1;
                                mLastTouchY = y_1;
                            }
                            this.invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!border_hide) {
                        if (mDecorateItems != null && !mDecorateItems.isEmpty() && mDecorateItems.get(selectedIndex).isEditable
                                && mDecorateItems.get(selectedIndex).selectedHandle >= 0) {
                            mDecorateItems.get(selectedIndex).updateShapes();
                            for (int cellsCount__ = 0; cellsCount__ < mCollageLayouts.get(selectedIndex).cells.length; cellsCount__++) {
                                mCollageLayouts.get(selectedIndex).cells[cellsCount__].applyPoints(
                                        mCollageLayouts.get(selectedIndex).cells[cellsCount__].points, isPreviewMode);
                                applyStrength(selectedIndex, mAlphaFactor, true);
                            }
                            mDecorateItems.get(selectedIndex).selectedHandle = -1;
                        }
                    }
                    isNeedOptimizeCell = false;
                    this.mPointerId = -1;
                    // The delete dialog opens only when a touch that began on the delete handle is
                    // released. A cancel clears the lock without asking.
                    if (isDeleteLockActive) {
                        CollageArtActivity.this.confirmDeleteImage();
                    }
                    isRotationLockActive = false;
                    isDeleteLockActive = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.mPointerId = -1;
                    isRotationLockActive = false;
                    isDeleteLockActive = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    rotationDegreeF = 0.0F;
                    // Extracts the pointer index from the action. Example: action 0x0106 is a
                    // pointer-up for index 1.
                    int pointerIndex = (action & 0xff00) >> 8;
                    // Hand the gesture over to the other pointer when the tracked one lifts
                    if (event.getPointerId(pointerIndex) == mPointerId) {
                        // Only indexes 0 and 1 are considered, so the gesture moves to whichever
                        // of the first two pointers is still down.
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mLastTouchX = event.getX(newPointerIndex);
                        mLastTouchY = event.getY(newPointerIndex);
                        mPointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
            // Every event that is not consumed early leaves the children with the view's current
            // transform.
            applyMatrixToChildren(getTransformMatrix());
            return true;
        }
    }

}
