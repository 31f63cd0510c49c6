/*
 * Loads a photo named in the launching intent, either as a file path or as a content URI,
 * downsampled to the screen's longer side and rotated by the given angle. It draws the photo on a
 * SurfaceView under a square crop mask, and the user pans it by scrolling and zooms it by
 * pinching. The on-screen transform combines four matrices: a fit-to-width scale and a centering
 * offset set in surfaceChanged, then zoom and pan built up by the gesture listeners. drawPhoto and
 * returnCroppedPhoto compose them in the same order, so the saved square matches the preview. Use
 * and choose return the cropped square as JPEG bytes under "picture.data"; cancel and retake
 * return RESULT_CANCELED with a "repeat" flag.
 */
package tv.tok.ui.me;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import tv.tok.R;
import tv.tok.ToolbarActivity;
import tv.tok.util.IoUtils;

public class EditPhotoActivity extends ToolbarActivity implements SurfaceHolder.Callback {

	private SurfaceHolder surfaceHolder;
	private CropOverlayView overlay;
	/**
	 * Downsampled and rotated source image, recycled in onDestroy.
	 */
	private Bitmap photo;
	/**
	 * Black fill used to clear the surface and to fill the crop bitmap's background.
	 */
	private Paint paint;

	/**
	 * scaleMatrix and translateMatrix fit and center the photo and are rebuilt each time the
	 * surface changes; zoomMatrix and panMatrix only accumulate gesture input.
	 */
	private Matrix scaleMatrix;
	private Matrix translateMatrix;
	private Matrix zoomMatrix;
	private Matrix panMatrix;

	/**
	 * Surface size reported by surfaceChanged; the crop side is 90% of the shorter of the two.
	 */
	private int viewWidth;
	private int viewHeight;
	private int cropWidth;
	private int cropHeight;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	public EditPhotoActivity() {
		// Passes 0 as the layout id; the content views are built in code in onCreate.
		super(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRecreating()) return;

		scaleMatrix = new Matrix();
		translateMatrix = new Matrix();
		zoomMatrix = new Matrix();
		panMatrix = new Matrix();

		Display display = getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		// The longer screen side caps both image dimensions while loading, e.g. 1080x1920 gives
		// 1920.
		int maxSide = Math.max(screenSize.x, screenSize.y);

		photo = null;
		Intent intent = getIntent();
		final String source = intent.getStringExtra("picture.source");
		String photoPath = intent.getStringExtra("picture.path");
		Uri photoUri = intent.getParcelableExtra("picture.uri");
		int photoRotation = intent.getIntExtra("picture.rotation", 0);
		// A path takes priority when both a path and a URI are present.
		if (photoPath != null) {
			photo = loadScaledBitmap(photoPath, photoRotation, maxSide);
		} else if (photoUri != null) {
			photo = loadScaledBitmapFromUri(photoUri, photoRotation, maxSide);
		}

		// With no readable image the activity toasts and finishes without setting a result.
		if (photo == null) {
			String error = "invalid image";
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		paint = new Paint();
		paint.setColor(Color.BLACK);

		SurfaceView surfaceView = new SurfaceView(this);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		surfaceHolder.addCallback(this);
		setContentView(surfaceView);

		// The crop mask sits over the surface, and the controls, added last, sit on top and
		// receive taps.
		overlay = new CropOverlayView(this);
		addContentView(overlay, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LayoutInflater inflater = getLayoutInflater();
		// Inflating into a throwaway FrameLayout gives the layout's root params real parents;
		// inflate then returns that FrameLayout, which holds the controls.
		ViewGroup faker = new FrameLayout(this);
		View controlsView = inflater.inflate(R.layout.toktv_activity_profile_edit_photo_overlay, faker);

		View cancelActionView = controlsView.findViewById(R.id.toktv_cancel);
		View retakeActionView = controlsView.findViewById(R.id.toktv_retake);
		View useActionView = controlsView.findViewById(R.id.toktv_use);
		View chooseActionView = controlsView.findViewById(R.id.toktv_choose);

		// A "shoot" source shows retake and use; any other source, or none, shows cancel and
		// choose.
		if ("shoot".equals(source)) {
			cancelActionView.setVisibility(View.GONE);
			chooseActionView.setVisibility(View.GONE);
		} else {
			retakeActionView.setVisibility(View.GONE);
			useActionView.setVisibility(View.GONE);
		}

		// Cancel and retake return the same result, carrying "repeat" and the original source so
		// the caller can start again.
		cancelActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("repeat", true);
				resultIntent.putExtra("source", source);
				setResult(Activity.RESULT_CANCELED, resultIntent);
				finish();
			}
		});
		retakeActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("repeat", true);
				resultIntent.putExtra("source", source);
				setResult(Activity.RESULT_CANCELED, resultIntent);
				finish();
			}
		});
		useActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnCroppedPhoto();
			}
		});
		chooseActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnCroppedPhoto();
			}
		});

		addContentView(controlsView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		gestureDetector = new GestureDetector(this, new GestureListener());
		scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
	}

	private Bitmap loadScaledBitmap(String fileName, int rotate, int maxSide) {
		// Each OutOfMemoryError shrinks maxSide by a quarter and tries again, e.g. 1920, then
		// 1440, then 1080; the tenth failure is rethrown.
		for (int retry = 0 ; ; retry++) {
			try {
				Point size = readImageSize(fileName);
				if (size == null) {
					return null;
				}

				int sampleSize = 1;
				// Halves until both sides fit: 4000x3000 with maxSide 1920 becomes 2000x1500, then
				// 1000x750, so sampleSize is 4.
				while ((size.x > maxSide) || (size.y > maxSide)) {
					sampleSize *= 2;
					size.x /= 2;
					size.y /= 2;
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = true;
				options.inSampleSize = sampleSize;
				Bitmap src = BitmapFactory.decodeFile(fileName, options);
				if ((src != null) && (rotate != 0)) {
					Bitmap dst = rotateBitmap(src, rotate);
					// The source is recycled only when a new bitmap was produced, because
					// createBitmap can hand back the same object.
					if (dst != src) {
						src.recycle();
						src = dst;
					}
				}
				return src;
			} catch (OutOfMemoryError e) {
				// Out of memory: retry with a smaller max side
				System.gc();
				if (retry + 1 >= 10) {
					throw e;
				}
				maxSide = Math.round(maxSide * 0.75f);
			}
		}
	}

	private Bitmap loadScaledBitmapFromUri(Uri uri, int rotate, int maxSide) {
		Bitmap src = null;

		// Same two passes as the file path, a bounds read and then a sampled decode, each through
		// its own file descriptor.
		Point size = readUriImageSize(uri);
		if (size == null) {
			return null;
		}

		int sampleSize = 1;
		while ((size.x > maxSide) || (size.y > maxSide)) {
			sampleSize *= 2;
			size.x /= 2;
			size.y /= 2;
		}

		ContentResolver cr = getContentResolver();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = true;
			options.inSampleSize = sampleSize;

			ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "r");
			src = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
			pfd.close();
		} catch (Throwable ignored) {
			ignored.printStackTrace();
		} finally {
			IoUtils.closeInputStream(null);
		}

		if ((src != null) && (rotate != 0)) {
			Bitmap dst = rotateBitmap(src, rotate);
			if (dst != src) {
				src = dst;
			}
		}

		return src;
	}

	private Bitmap rotateBitmap(Bitmap src, int angle) {
		int width = src.getWidth();
		int height = src.getHeight();

		Matrix matrix = new Matrix();
		// Rotates about the center; createBitmap sizes the result to the rotated bounds, so 90 or
		// 270 degrees swaps width and height.
		matrix.postRotate(angle, width / 2.0f, height / 2.0f);

		return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
	}

	private Point readImageSize(String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is decoded; outWidth and outHeight stay -1 when the file cannot be read
		// as an image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);

		Point result = null;
		if ((options.outWidth != -1) && (options.outHeight != -1)) {
			result = new Point(options.outWidth, options.outHeight);
		}
		return result;
	}

	private Point readUriImageSize(Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		ContentResolver cr = getContentResolver();
		try {
			ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "r");
			BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
			pfd.close();
		} catch (Throwable ignored) {
			ignored.printStackTrace();
		} finally {
			IoUtils.closeInputStream(null);
		}

		Point result = null;
		if ((options.outWidth != -1) && (options.outHeight != -1)) {
			result = new Point(options.outWidth, options.outHeight);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event.
		boolean scaled = (scaleDetector != null) && scaleDetector.onTouchEvent(event);
		return ((gestureDetector != null) && gestureDetector.onTouchEvent(event))
				|| scaled
				;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRecreating()) return;

		if (photo != null) {
			photo.recycle();
			photo = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
		// Called at least once after the surface is created, so the first draw and the base
		// transform both happen here.
		viewWidth = i1;
		viewHeight = i2;

		// crop is always a square
		if (viewWidth < viewHeight) {
			// Example: a 1080x1920 surface gives a crop side of round(1080 * 0.9) = 972.
			cropHeight = cropWidth = Math.round(viewWidth * 0.9f);
		} else {
			cropHeight = cropWidth = Math.round(viewHeight * 0.9f);
		}

		overlay.setImageSize(viewWidth, viewHeight);
		overlay.setCropSize(cropWidth, cropHeight);

		if (photo != null) {
			float pw = photo.getWidth();
			float ph = photo.getHeight();

			// Fits the photo's width to the view and centers it vertically: a 1000x750 photo on
			// 1080x1920 scales by 1.08 to 1080x810, so tx is 0 and ty is (1920 - 810) / 2 = 555.
			float scale = viewWidth / pw;
			scaleMatrix.setScale(scale, scale);

			float tx = (viewWidth - pw * scale) / 2;
			float ty = (viewHeight - ph * scale) / 2;
			translateMatrix.setTranslate(tx, ty);
		}

		drawPhoto();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	private class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX and distanceY run from the newer point back to the older one, so negating
			// them moves the photo with the finger.
			panMatrix.postTranslate(-distanceX, -distanceY);
			drawPhoto();
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
			float scaleFactor = scaleGestureDetector.getScaleFactor();
			// Zooms around the pinch focus; postScale multiplies into earlier zooms, so pinches
			// accumulate.
			zoomMatrix.postScale(scaleFactor, scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
			drawPhoto();
			return true;
		}
	}

	private void drawPhoto() {
		// lockCanvas returns null when the surface is not ready, and the frame is then skipped.
		Canvas c = surfaceHolder.lockCanvas();
		if (c != null) {
			float screenWidth = viewWidth;
			float screenHeight = viewHeight;
			// Clears the whole surface to black first, so areas the photo leaves uncovered do not
			// keep old pixels.
			c.drawRect(0, 0, screenWidth, screenHeight, paint);

			if (photo != null) {
				// postConcat applies each matrix after the previous one: fit scale, centering,
				// zoom, then pan.
				Matrix mtx = new Matrix();
				mtx.postConcat(scaleMatrix);
				mtx.postConcat(translateMatrix);
				mtx.postConcat(zoomMatrix);
				mtx.postConcat(panMatrix);
				c.drawBitmap(photo, mtx, null);
			}

			surfaceHolder.unlockCanvasAndPost(c);
		}
	}

	private void returnCroppedPhoto() {
		final int size = getResources().getInteger(R.integer.toktv_profile_picture_side);

		Matrix mtx = new Matrix();
		mtx.postConcat(scaleMatrix);
		mtx.postConcat(translateMatrix);
		mtx.postConcat(zoomMatrix);
		mtx.postConcat(panMatrix);

		// Moves the crop square's top-left corner to the origin: with a 1080x1920 view and a 972
		// crop, the shift is (-54, -474).
		float translateX = -(viewWidth - cropWidth) / 2.0f;
		float translateY = -(viewHeight - cropHeight) / 2.0f;
		mtx.postTranslate(translateX, translateY);

		Bitmap cropBitmap = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
		Canvas cropCanvas = new Canvas(cropBitmap);
		// Black shows wherever the photo does not cover the crop square.
		cropCanvas.drawRect(0, 0, viewWidth, viewHeight, paint);
		cropCanvas.drawBitmap(photo, mtx, null);

		// Rescales to the configured profile-picture side before encoding as JPEG at quality 100.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(cropBitmap, size, size, true);
		cropBitmap.recycle();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		IoUtils.closeOutputStream(baos);
		scaledBitmap.recycle();
		// Reading after close still works, because closing a ByteArrayOutputStream keeps its
		// buffer.
		byte[] uploadImage = baos.toByteArray();

		Intent resultIntent = new Intent();
		resultIntent.putExtra("picture.data", uploadImage);
		setResult(RESULT_OK, resultIntent);

		finish();
	}

	/**
	 * Darkens everything outside a centered crop rectangle and outlines it in translucent white.
	 * The surface and crop sizes come from the setters, and onDraw scales the crop by this view's
	 * size over the surface size, so the mask still lines up when the two differ.
	 */
	private static class CropOverlayView extends View {

		private int imageWidth;
		private int imageHeight;

		private int cropWidth;
		private int cropHeight;

		private int viewWidth;
		private int viewHeight;

		private Paint maskPaint;

		public CropOverlayView(Context context) {
			super(context);

			maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		public void setImageSize(int width, int height) {
			imageWidth = width;
			imageHeight = height;
		}

		public void setCropSize(int width, int height) {
			cropWidth = width;
			cropHeight = height;
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);

			if (changed) {
				viewWidth = r - l;
				viewHeight = b - t;
			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			// Nothing is drawn until surfaceChanged has supplied both sizes.
			if ((imageWidth == 0) || (imageHeight == 0) || (cropWidth == 0) || (cropHeight == 0)) {
				return;
			}

			// Example: a 1080x1920 view over a 1080x1920 surface has ratio 1, so the 972 crop
			// gives lo = 54 and to = 474.
			int previewCropWidth = Math.round(cropWidth * ((float) viewWidth / imageWidth));
			int previewCropHeight = Math.round(cropHeight * ((float) viewHeight / imageHeight));

			int lo = (viewWidth - previewCropWidth) / 2;
			int to = (viewHeight - previewCropHeight) / 2;

			int lf = lo + previewCropWidth;
			int tf = to + previewCropHeight;

			maskPaint.setColor(0x60000000);
			// Four strips, left, right, and the top and bottom between them, cover everything
			// except the crop area.
			canvas.drawRect(0, 0, lo, viewHeight, maskPaint);
			canvas.drawRect(lf, 0, viewWidth, viewHeight, maskPaint);
			canvas.drawRect(lo, 0, lf, to, maskPaint);
			canvas.drawRect(lo, tf, lf, viewHeight, maskPaint);

			maskPaint.setColor(0x88ffffff);
			// Four thin rectangles about two pixels wide trace the top, left, right and bottom
			// edges of the crop area.
			canvas.drawRect(lo, to, lf + 1, to + 2, maskPaint);
			canvas.drawRect(lo, to + 2, lo + 2, tf - 1, maskPaint);
			canvas.drawRect(lf - 1, to, lf + 1, tf - 1, maskPaint);
			canvas.drawRect(lo, tf - 1, lf + 1, tf + 1, maskPaint);
		}
	}
}
