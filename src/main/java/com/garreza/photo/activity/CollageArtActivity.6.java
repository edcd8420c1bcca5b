package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import beautyroom.light.spiral.photo.editor2.R;
import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;
import lib.collage.core.dialog.DialogUtils;
import app.editor.blur.StickerFragment;
import lib.collage.core.util.AdsInitializer;
import lib.collage.core.util.BlurUtils;
import lib.collage.core.view.editor.BackHandler;
import lib.collage.core.view.editor.EditorCallback;
import lib.collage.core.view.editor.EraserView;
import lib.collage.core.view.editor.StickerView;
import lib.collage.core.view.sticker.PopupHelper;
import lib.common.base.support.ads.AdListener;
import lib.common.base.support.ads.AdLoader;
import lib.common.base.support.decor.item.DecorateItem;
import lib.common.base.support.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements EditorCallback, View.OnClickListener {


	/**
	 * Static, so it is shared by every instance. It is saved on each pause under
	 * "is_grid_locked2".
	 */
	public static boolean isPreviewMode = false;
	public AdsInitializer appSettings;
	
	public PopupHelper collageView;
	public SeekBar cornerSeekBar;
	public TextView sizeCountText;
	public CircleSizePaint circleSizePaint;
	public ImageView previewImage;
	public b.b.k.b_2 alertDialog;
	public StickerView stickerView;
	public CollageView collageView2;
	public BackHandler backHandler;
	public FrameLayout stickerContainer;
	public FrameLayout overlayFrame;
	public ViewFlipper flipper;
	public View dividerView;
	public int penColor;
	public View overlayView2;
	public int selectedIndex2 = -1;
	public ArrayList<DrawingView> collageItems = new ArrayList<>();
	public boolean hasChanges = false;
	public Paint paint = new Paint();
	public SeekBar rotationSeekBar;
	public SeekBar blurSeekBarSticker;
	public ViewGroup contextMenu;
	public View overlayView;
	public SeekBar alphaSeekBar2;
	public SeekBar opacitySeekBar;
	public SeekBar focalHorizontalSeekBar;
	public SeekBar focalBar;
	public SeekBar motionBlurDistanceSeekBar;
	public int cellSpacing;
	public int borderColorIndex;
	public int fragmentContainerId2 = R.id.collage_text_view_fragment_container;
	public b.m.a.c_2 contextRef = this;
	public Context appContext = this;
	public StickerFragment shopFragment;
	public LinearLayout bottomBar;
	public LinearLayout bottomBar2;
	public LinearLayout eraserControls;
	public LinearLayout blurLayout;
	public RelativeLayout focalZoomLayout;
	public RelativeLayout motionBlurLayout;
	public LinearLayout eraserPanel;
	public EraserView eraserView;
	public DrawingView collageCanvas;
	public int selectedToolIndex;
	public TextView labelText;

	public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
		/**
		 * mimeType is never assigned, so the scanner is given null and infers the type from the
		 * file extension.
		 */
		public String mimeType;
		public String filePath;
		public MediaScannerConnection scanner;

		public MediaScanClient(Context context, File file, String str) {
			this.filePath = file.getAbsolutePath();
			// Scanning waits for the connection callback. The connection is closed once the scan
			// completes.
			this.scanner = new MediaScannerConnection(context, this);
			this.scanner.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			this.scanner.scanFile(this.filePath, this.mimeType);
		}

		@Override
		public void onScanCompleted(String str, Uri uri) {
			this.scanner.disconnect();
		}
	}

	public class ClearSelectionListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			// apply the confirmed change to the selected cell, then reset the button's selection
			CollageView collage = collageView2;
			CollageView.layoutCells(collage, collage.selectedCell, borderColorIndex, borderColorIndex);
			CollageArtActivity.getUndoButton(CollageArtActivity.this).setSelected(false);
		}
	}

	public class NoOpClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			// no-op
		}
	}

	public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
		@Override
		public void onChildViewAdded(View parent, View child) {
			((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
				@Override
				public void onTouchUp(DecorateItem item) {
					Matrix transform = getTransformMatrix();
					// With no transform available, the item keeps its current placement.
					if (transform != null) {
						item.applyMatrix(transform);
					}
				}
			});
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	}

	public void onEditStickerBtnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sticker_blur:
				// 8 is View.GONE and 0 is View.VISIBLE. Each tool hides the bottom bar and shows
				// its own panel, and each done button reverses the swap.
				bottomBar.setVisibility(8);
				blurLayout.setVisibility(0);
				// The slider is synced to the sticker's current blur when the panel opens.
				blurSeekBarSticker.setProgress(BlurUtils.toProgress(stickerView.getBlurSticker()));
				return;
			case R.id.btn_sticker_eraser:
				startEraser();
				return;
			case R.id.btn_eraser_undo:
				eraserView.undo();
				return;
			case R.id.btn_eraser_redo:
				eraserView.redo();
				return;
			case R.id.btn_eraser_sticker_done:
				finishBitmapEdit(true);
				return;
			case R.id.btn_sticker_transparent:
				bottomBar.setVisibility(8);
				bottomBar2.setVisibility(0);
				opacitySeekBar.setProgress(stickerView.getBitmapAlpha());
				return;
            case R.id.btn_sticker_motion_blur:
				bottomBar.setVisibility(8);
				motionBlurLayout.setVisibility(0);
				// Distance and angle are stored as floats and shown at ten steps per unit. A
				// distance of 2.5 shows as 25, and the max of 50 allows up to 5.0.
				int distVal = (int) (stickerView.getMotionBlurDistance() * 10.0f);
				SeekBar seekBar = motionBlurDistanceSeekBar;
				seekBar.setProgress(distVal);
				seekBar.setMax(50);
				int angleVal = (int) (stickerView.getMotionBlurAngle() * 10.0f);
				rotationSeekBar.setProgress(angleVal);
				return;
			case R.id.btn_motion_blur_sticker_done:
				bottomBar.setVisibility(0);
				motionBlurLayout.setVisibility(8);
				return;
			case R.id.btn_sticker_focal_zoom:
				bottomBar.setVisibility(8);
				focalZoomLayout.setVisibility(0);
				focalHorizontalSeekBar.setProgress(stickerView.getFocalZoomHorizontal());
				focalBar.setProgress(stickerView.getFocalZoomVertical());
				return;
			case R.id.btn_focal_zoom_sticker_done:
				bottomBar.setVisibility(0);
				focalZoomLayout.setVisibility(8);
				return;
			case R.id.btn_blur_sticker_done:
				bottomBar.setVisibility(0);
				blurLayout.setVisibility(8);
				return;
			case R.id.btn_transparent_sticker_done:
				bottomBar.setVisibility(0);
				bottomBar2.setVisibility(8);
				return;
			default:
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// persist the flag across sessions
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("is_grid_locked2", isPreviewMode);
		// commit writes synchronously, so the flag is stored before the activity can be killed
		// after pausing.
		editor.commit();
	}

	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// lazily create the helpers and the views stacked above the collage, then restore stickers
		if (collageView == null) {
			collageView = new PopupHelper();
		}
		if (backHandler == null) {
			backHandler = new BackHandler();
		}
		if (stickerContainer == null) {
			stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
			// bringToFront moves a view above its siblings, so each later call lands above the
			// earlier ones. The swap and filter views end up topmost but start INVISIBLE.
			stickerContainer.bringToFront();
			// Every child added to the container is cast to DecorateView. Any other view type
			// would throw ClassCastException here.
			stickerContainer.setOnHierarchyChangeListener(new DecorateViewHierarchyListener());
			findViewById(R.id.collage_footer_container).bringToFront();
			if (flipper == null) {
				flipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
			}
			if (flipper != null) {
				flipper.bringToFront();
			}
			View editBtn = findViewById(R.id.collage_header);
			if (editBtn != null) {
				editBtn.bringToFront();
			}
			findViewById(R.id.rlt_collage_decoration).bringToFront();
			if (contextMenu == null) {
				contextMenu = (ViewGroup) findViewById(R.id.collage_context_menu);
			}
			if (contextMenu != null) {
				contextMenu.bringToFront();
			}
			overlayView2 = findViewById(R.id.select_image_swap);
			if (overlayView2 != null) {
				overlayView2.bringToFront();
				overlayView2.setVisibility(View.INVISIBLE);
			}
			dividerView = findViewById(R.id.select_image_filter);
			if (dividerView != null) {
				dividerView.bringToFront();
				dividerView.setVisibility(View.INVISIBLE);
			}
		}
		if (collageView != null) {
			// Stickers are restored only after the container exists and is stacked, since they are
			// added into it.
			collageView.restoreState(contextRef, bundle, stickerContainer, this.fragmentContainerId2, null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// save sticker state to bundle
		if (collageView != null) {
			// Sticker state is written before super so it is part of the saved bundle.
			collageView.saveState(bundle, stickerContainer, null);
		}
		super.onSaveInstanceState(bundle);
	}

	public void showShopFragment() {
		if (shopFragment == null) {
			// An existing fragment is looked up by tag first, so recreation does not add a second
			// copy.
			shopFragment = (StickerFragment) p().a("ShopFragmentTab");
			if (shopFragment == null) {
				Bundle extras = getIntent().getExtras();
				shopFragment = StickerFragment.newInstance(extras, true);
				b.m.a.n transaction = p().a();
				transaction.a(R.id.fml_collage_sticker_shop_container, shopFragment, "ShopFragmentTab");
				transaction.b();
			}
		}
	}

	public final void confirmDiscardChanges() {
		DialogUtils.showConfirmDialog(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard), true, true,
				(dialog, which) -> AdLoader.showAd(this, () -> finish()));
	}

	public void showCollageEditor() {
		setModeAndRefresh(10, -1);
		flipper.setDisplayedChild(9);
		updateToolButtons(-1);
	}

	// keeps the strokes up to the current count, appends the active canvas and advances the count
	public final ArrayList<DrawingView> buildStrokeList() {
		// selectedToolIndex serves as the count of strokes in use. It is clamped to the list size
		// first, so get(i) below can never go out of range.
		if (selectedToolIndex > collageItems.size()) {
			selectedToolIndex = collageItems.size();
		}
		ArrayList<DrawingView> items = new ArrayList<>();
		int i = 0;
		while (i < selectedToolIndex) {
			items.add(collageItems.get(i));
			i++;
		}
		// Keeps the first selectedToolIndex strokes, appends the active canvas and advances the
		// count. With five strokes and a count of 3, this returns strokes 0 to 2 plus the new
		// canvas, and the count becomes 4.
		items.add(items.size(), collageCanvas);
		selectedToolIndex++;
		return items;
	}

	public void confirmDeleteImage() {
		// Deleting is refused while the first group holds a single cell. A collage keeps at least
		// one image.
		if (collageView2.cellGroups.get(0).cells.length == 1) {
			Toast toast = Toast.makeText(appContext, R.string.collage_lib_delete_last_image_error_message,
					Toast.LENGTH_LONG);
			// Gravity 17 is Gravity.CENTER, with the default offsets halved.
			toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
			return;
		}
		b.b.k.b_2.a_2 izard = new b.b.k.b_2.a_2(appContext);
		izard.a(R.string.delete_image_message);
		izard.a(true);
		izard.b(getString(R.string.positive_dialog_button), new ClearSelectionListener());
		izard.a(getString(R.string.negative_dialog_button), new NoOpClickListener());
		alertDialog = izard.a();
		alertDialog.show();
	}

	public final void addStrokeView() {
		// create a new draw layer
		collageCanvas = new DrawingView(this);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(penColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(12.0f);
		paint.setAlpha((int) (alphaSeekBar2.getProgress() * getDefaultStrength()));
		Log.e("pentouch", " int " + (int) (alphaSeekBar2.getProgress() * getDefaultStrength()));
		overlayFrame.addView(collageCanvas);
		collageItems.add(collageCanvas);
		// After a plain append the count equals the list size, so every layer stays in use.
		selectedToolIndex = collageItems.size();
	}

	public final void replaceStrokeView() {
		// drop the strokes past the current count and append a fresh draw layer
		collageCanvas = new DrawingView(this);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(penColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(12.0f);
		paint.setAlpha((int) (alphaSeekBar2.getProgress() * getDefaultStrength()));
		Log.e("pentouch", " int " + (int) (alphaSeekBar2.getProgress() * getDefaultStrength()));
		overlayFrame.addView(collageCanvas);
		// The list must be built before clear(), because buildStrokeList reads collageItems.
		ArrayList<DrawingView> items = buildStrokeList();
		collageItems.clear();
		collageItems.addAll(items);
	}

	public class DrawingView extends View {
		public Bitmap bitmap;
		public Canvas bitmapCanvas;
		public int xLeft;
		public float lastX;
		public float lastY;
		public Path strokePath = new Path();
		/**
		 * Flag 4 is Paint.DITHER_FLAG.
		 */
		public Paint bitmapPaint = new Paint(4);
		public Paint circlePaint = new Paint();
		public Path circlePath = new Path();

		public DrawingView(Context c) {
			super(c);
			this.circlePaint.setAntiAlias(true);
			// Opaque blue, drawn as a 30 px ring around the finger while dragging.
			this.circlePaint.setColor(-16776961);
			this.circlePaint.setStyle(Paint.Style.STROKE);
			this.circlePaint.setStrokeJoin(Paint.Join.MITER);
			this.circlePaint.setStrokeWidth(4.0f);
		}

		public final void finishStroke() {
			strokePath.lineTo(lastX, lastY);
			this.circlePath.reset();
			// bitmapCanvas exists only after the first onSizeChanged. A stroke finished before
			// that is reset without being committed.
			if (bitmapCanvas != null) {
				bitmapCanvas.drawPath(strokePath, CollageArtActivity.getPaint(CollageArtActivity.this));
			}
			strokePath.reset();
		}

		public void touchDown(float x, float y) {
			startStroke(x, y);
			invalidate();
		}

		public void touchMove(float x, float y) {
			extendStroke(x, y);
			invalidate();
		}

		public void touchUp(float x, float y) {
			finishStroke();
			invalidate();
		}

		public final void extendStroke(float x, float y) {
			float dx = Math.abs(x - this.lastX);
			float dy = Math.abs(y - this.lastY);
			// Moves under 4 px on both axes are ignored, which filters touch jitter. The point
			// stays unchanged until the finger moves far enough.
			if (dx >= 4.0f || dy >= 4.0f) {
				// The previous point is the control and the midpoint is the end, which gives a
				// smooth curve. From (10,10) to (20,14), the control is (10,10) and the end is
				// (15,12).
				this.strokePath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0f, (y + this.lastY) / 2.0f);
				this.lastX = x;
				this.lastY = y;
				this.circlePath.reset();
				this.circlePath.addCircle(this.lastX, this.lastY, 30.0f, Path.Direction.CW);
			}
		}

		public final void startStroke(float x, float y) {
			this.strokePath.reset();
			this.strokePath.moveTo(x, y);
			this.lastX = x;
			this.lastY = y;
		}

		public int getxLeft() {
			return xLeft;
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Layers are drawn bottom to top: the committed bitmap, then the live stroke, then the
			// cursor circle.
			canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.bitmapPaint);
			canvas.drawPath(this.strokePath, CollageArtActivity.getPaint(CollageArtActivity.this));
			canvas.drawPath(this.circlePath, this.circlePaint);
		}

		@Override
		public void onSizeChanged(int w, int h, int oldW, int oldH) {
			super.onSizeChanged(w, h, oldW, oldH);
			// Every resize starts a fresh empty bitmap, so strokes already committed are not
			// carried over.
			this.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			this.bitmapCanvas = new Canvas(bitmap);
		}

		public void setxLeft(int xLeft) {
			this.xLeft = xLeft;
		}
	}

	public class SaveImageTask extends BackgroundTask<Object, Object, Object> {
		public int mode;
		public String savedPath;

		public SaveImageTask() {
			this.mode = 0;
			this.savedPath = null;
		}

		@Override
		public Object doInBackground(Object... params) {
			if (params != null) {
				// With null params the mode stays 0, a plain save. When params are given,
				// params[0] must be an Integer.
				this.mode = (Integer) params[0];
			}
			this.savedPath = CollageView.cellLabelFor(collageView2, borderColorIndex, cellSpacing);
			return null;
		}

		@Override
		public void onPreExecute() {
			CollageArtActivity.getStickerManager(CollageArtActivity.this).show();
		}

		@Override
		public void onPostExecute(Object result) {
			CollageArtActivity.getStickerManager(CollageArtActivity.this).dismiss();
			// Modes 0 and 4 save and announce, and 4 also closes the editor. Mode 1 shares the
			// file. Mode 3 opens SaveAndShareActivity after the ad.
			if (this.mode == 0 || this.mode == 4) {
				super.onPostExecute(result);
				Toast toast = Toast.makeText(appContext,
						String.format(getString(R.string.save_image_message), getString(R.string.directory)),
						Toast.LENGTH_LONG);
				toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				new MediaScanClient(getApplicationContext(), new File(savedPath), null);
				if (this.mode == 4) {
					finish();
				}
			} else if (this.mode == 1) {
				super.onPostExecute(result);
				try {
					Intent sendIntent = new Intent("android.intent.action.SEND");
					// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
					sendIntent.setFlags(268435456);
					sendIntent.setType("image/jpeg");
					// Without a saved path, nothing is sent and no toast is shown.
					if (savedPath != null) {
						sendIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(savedPath)));
						startActivity(sendIntent);
					}
				} catch (Exception ex) {
					Toast toast = Toast.makeText(appContext, R.string.save_image_lib_no_email_app,
							Toast.LENGTH_LONG);
					toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
			} else if (this.mode == 3) {
				AdLoader.showAd(CollageArtActivity.this, new AdListener() {
					@Override
					public void onAdFinished() {
						Intent intent = new Intent(appContext, SaveAndShareActivity.class);
						// The result activity is started only when a path exists, with the path
						// passed under "KEY_CHOOSE".
						if (savedPath != null) {
							Bundle bundle = new Bundle();
							bundle.putString("KEY_CHOOSE", savedPath);
							intent.putExtras(bundle);
							startActivityForResult(intent, 1543);
						}
					}
				});
			}
			new MediaScanClient(getApplicationContext(), new File(savedPath), null);
		}
	}
}
