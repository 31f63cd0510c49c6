/*
 * Displays a chat picture in a box sized from the picture's pixel size and optional min and max
 * limits, with a placeholder icon and an image view stacked in that centred box. setImage records
 * URI, size and rotation, can show an inline thumbnail at once, and requests a layout. onLayout
 * then starts a thread that decodes the URI at the measured box size; the result is posted back to
 * the UI thread, rotated, shown with rounded corners and reported through Listener. clearImage
 * interrupts any load and recycles both bitmaps. pictureUri, loadingUri and loadingThread together
 * decide whether a finished decode is still wanted.
 */
package tv.tok.ui.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;

import tv.tok.R;
import tv.tok.util.BitmapUtils;
import tv.tok.util.IoUtils;
import tv.tok.view.RoundedDrawables;

public class ChatPictureView extends ViewGroup {
	
	public interface Listener {
		void onReady();
		void onError();
	}
	
	private ImageView placeholderView;
	private ImageView imageView;
	
	private int minWidth;
	private int minHeight;
	private int maxWidth;
	private int maxHeight;
	
	private Uri pictureUri;
	private int pictureWidth;
	private int pictureHeight;
	private int rotation;
	private float cornerRadius;
	
	/**
	 * Size of the picture box from onMeasure, which can be smaller than the view itself under
	 * exact specs; onLayout centres the box and the loader decodes at this size.
	 */
	private int measuredWidth;
	private int measuredHeight;
	private Uri loadingUri;
	private Thread loadingThread;
	private Bitmap pictureBitmap;
	private Bitmap rotatedBitmap;
	private Listener listener;
	
	public ChatPictureView(Context context) {
		super(context);
		init(context, null);
	}
	
	public ChatPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public ChatPictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * Missing attributes leave limits at 0, which means no floor for the minimums and no cap for
	 * the maximums.
	 */
	private void init(Context context, AttributeSet attrs) {
		maxWidth = 0;
		maxHeight = 0;
		pictureWidth = 0;
		pictureHeight = 0;
		
		cornerRadius = context.getResources().getDimension(R.dimen.toktv_chat_picture_rounded_corners_radius);
		
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TokTvChatPicture);
			if (typedArray.hasValue(R.styleable.TokTvChatPicture_toktvMinWidth)) {
				minWidth = Math.round(typedArray.getDimension(R.styleable.TokTvChatPicture_toktvMinWidth, 0));
			}
			if (typedArray.hasValue(R.styleable.TokTvChatPicture_toktvMinHeight)) {
				minHeight = Math.round(typedArray.getDimension(R.styleable.TokTvChatPicture_toktvMinHeight, 0));
			}
			if (typedArray.hasValue(R.styleable.TokTvChatPicture_toktvMaxWidth)) {
				maxWidth = Math.round(typedArray.getDimension(R.styleable.TokTvChatPicture_toktvMaxWidth, 0));
			}
			if (typedArray.hasValue(R.styleable.TokTvChatPicture_toktvMaxHeight)) {
				maxHeight = Math.round(typedArray.getDimension(R.styleable.TokTvChatPicture_toktvMaxHeight, 0));
			}
			
			typedArray.recycle();
		}
		
		placeholderView = new ImageView(context);
		placeholderView.setImageResource(R.drawable.toktv_chat_attachment_picture);
		placeholderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(placeholderView);
		
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setVisibility(View.INVISIBLE);
		addView(imageView);
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		measuredWidth = 0;
		measuredHeight = 0;
		
		if (pictureWidth > 0 && pictureHeight > 0) {
			float ar = (float) pictureWidth / pictureHeight;
			measuredWidth = pictureWidth;
			if (measuredWidth < minWidth) {
				measuredWidth = minWidth;
			}
			if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) {
				measuredWidth = Math.min(measuredWidth, widthSize);
			}
			if (maxWidth > 0) {
				measuredWidth = Math.min(measuredWidth, maxWidth);
			}
			int expectedHeight = Math.round(measuredWidth / ar);
			measuredHeight = expectedHeight;
			if (measuredHeight < minHeight) {
				measuredHeight = minHeight;
			}
			if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY) {
				measuredHeight = Math.min(measuredHeight, heightSize);
			}
			if (maxHeight > 0) {
				measuredHeight = Math.min(measuredHeight, maxHeight);
			}
			// When a minimum height made the box taller, width grows to match only if it stays
			// within maxWidth and the parent width; for a 300x100 picture cut to 150x50 with
			// minHeight 80, widening to 240 fails under an AT_MOST 150, leaving 150x80.
			if (measuredHeight < expectedHeight) {
				measuredWidth = Math.round(measuredHeight * ar);
			} else if (measuredHeight > expectedHeight) {
				int widenedWidth = Math.round(measuredHeight * ar);
				if ((maxWidth <= 0 || widenedWidth <= maxWidth) && (widthMode == MeasureSpec.UNSPECIFIED || widenedWidth <= widthSize)) {
					measuredWidth = widenedWidth;
				}
			}
		}
		
		// An exact spec sets the view's own size, while the children keep the computed box and are
		// centred in it.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : measuredWidth;
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize : measuredHeight;
		
		placeholderView.measure(
				MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
		imageView.measure(
				MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int pvw = measuredWidth;
		int pvh = measuredHeight;
		// Centres the box, for example 50 pixels from the left when the view is 300 wide and the
		// box 200.
		int pvl = (right - left - pvw) / 2;
		int pvt = (bottom - top - pvh) / 2;
		int pvr = pvl + pvw;
		int pvb = pvt + pvh;
		placeholderView.layout(pvl, pvt, pvr, pvb);
		imageView.layout(pvl, pvt, pvr, pvb);
		
		// Loading waits for layout because it needs the measured size; comparing against
		// loadingUri keeps repeated layouts from starting a second thread for the same URI, and a
		// zero-sized box never loads.
		if (rotatedBitmap == null) {
			if (pictureUri != null && !pictureUri.equals(loadingUri)) {
				if (measuredWidth > 0 && measuredHeight > 0) {
					startLoading();
				}
			}
		}
	}
	
	public void setImage(Uri uri, int width, int height, int rotation) {
		setImage(uri, width, height, rotation, null);
	}
	
	/**
	 * A different URI clears everything first. Inline bytes are decoded on the calling thread and
	 * shown as a preview until the full decode replaces the drawable.
	 */
	public void setImage(Uri uri, int width, int height, int rotation, byte[] inlineBytes) {
		if (pictureUri != null) {
			if (pictureUri.equals(uri)) {
				return;
			}
			
			clearImage();
		}
		
		if (inlineBytes != null && inlineBytes.length > 0) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(inlineBytes, 0, inlineBytes.length);
			if (bitmap != null) {
				pictureBitmap = bitmap;
				imageView.setImageDrawable(RoundedDrawables.fromBitmap(pictureBitmap).withCornerRadius(cornerRadius));
				imageView.setVisibility(View.VISIBLE);
			} else {
				placeholderView.setVisibility(View.VISIBLE);
			}
		}
		
		// For 90 or 270 degrees the stored size is swapped, so 400x300 becomes 300x400 and
		// measuring uses the displayed orientation.
		if (rotation % 180 == 90) {
			int t = width;
			width = height;
			height = t;
		}
		
		pictureUri = uri;
		pictureWidth = width;
		pictureHeight = height;
		this.rotation = rotation;
		requestLayout();
		invalidate();
	}
	
	public void clearImage() {
		pictureUri = null;
		pictureWidth = 0;
		pictureHeight = 0;
		rotation = 0;
		
		// Nulling loadingThread makes a pending result fail the thread check in loadInBackground,
		// so that result is recycled instead of shown.
		if (loadingThread != null) {
			loadingThread.interrupt();
			loadingThread = null;
			loadingUri = null;
		}
		
		imageView.setImageDrawable(null);
		imageView.setVisibility(View.INVISIBLE);
		placeholderView.setVisibility(View.INVISIBLE);
		
		// The drawable is detached above before recycling, so the image view never draws a
		// recycled bitmap.
		if (rotatedBitmap != null) {
			rotatedBitmap.recycle();
			rotatedBitmap = null;
		}
		if (pictureBitmap != null) {
			pictureBitmap.recycle();
			pictureBitmap = null;
		}
		
		requestLayout();
		invalidate();
	}
	
	private void startLoading() {
		loadingUri = pictureUri;
		loadingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadInBackground();
			}
		});
		loadingThread.start();
	}
	
	/**
	 * Runs on the loader thread. Thread.interrupted also clears the flag. The UI thread repeats
	 * the thread and URI check because clearImage or setImage can run between the post and its
	 * execution; any bitmap not shown is recycled.
	 */
	private void loadInBackground() {
		final Uri uri = loadingUri;
		final Thread thread = Thread.currentThread();
		final Bitmap bitmap = decodeUri(getContext(), uri, measuredWidth, measuredHeight);
		if (!Thread.interrupted() && uri != null && uri.equals(pictureUri)) {
			post(new Runnable() {
				@Override
				public void run() {
					if (thread == loadingThread && uri.equals(pictureUri)) {
						if (bitmap != null) {
							// The rotated copy is kept and the decoded original recycled, unless
							// rotation returned the same instance.
							rotatedBitmap = rotateBitmap(bitmap, rotation);
							if (rotatedBitmap != bitmap) {
								bitmap.recycle();
							}
							placeholderView.setVisibility(View.INVISIBLE);
							imageView.setImageDrawable(RoundedDrawables.fromBitmap(rotatedBitmap).withCornerRadius(cornerRadius));
							imageView.setVisibility(View.VISIBLE);
							if (listener != null) {
								listener.onReady();
							}
						} else {
							if (listener != null) {
								listener.onError();
							}
						}
						postInvalidate();
					} else {
						if (bitmap != null) {
							bitmap.recycle();
						}
					}
				}
			});
		} else {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * A zero box for both sides decodes at full size through the content resolver; any throwable,
	 * including one from closing the stream, yields null.
	 */
	private Bitmap decodeUri(Context context, Uri uri, int scaleWidth, int scaleHeight) {
		Bitmap bitmap;
		if (scaleWidth > 0 || scaleHeight > 0) {
			try {
				bitmap = BitmapUtils.decodeSampledBitmap(context, uri, scaleWidth, scaleHeight);
			} catch (Throwable ex) {
				bitmap = null;
			}
		} else {
			InputStream stream = null;
			try {
				stream = context.getContentResolver().openInputStream(uri);
				if (stream != null) {
					bitmap = BitmapFactory.decodeStream(stream);
				} else {
					bitmap = null;
				}
			} catch (Throwable t) {
				bitmap = null;
			} finally {
				try {
					IoUtils.closeInputStream(stream);
				} catch (Throwable ex) {
					bitmap = null;
				}
			}
		}
		
		return bitmap;
	}
	
	private Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		// Only 90 and 270 degree turns build a new filtered bitmap; other values return the input
		// itself, which the caller checks by identity before recycling.
		if (rotation % 180 == 90) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}
}
