package tv.tok.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tv.tok.R;
import tv.tok.util.ColorResolver;

/**
 * Round progress indicator: a full circle in the border colour with an arc in the progress colour
 * drawn clockwise from the top. Progress runs from 0 to 100.
 */
public class CircularProgressBar extends View {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();
	private float progress;
	private int progressColor;
	private int borderColor;

	public CircularProgressBar(Context context) {
		super(context);
		init(context);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		setBorderColor(ColorResolver.getColor(context, R.color.toktv_progress_border));
		setProgressColor(ColorResolver.getColor(context, R.color.toktv_progress_fg));
	}

	/**
	 * Values outside 0..100 are clamped. Int percentages widen to this overload.
	 */
	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(100f, progress));
		invalidate();
	}

	/**
	 * A setter with this name also lets property animators change the colour.
	 */
	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
		progressPaint.setColor(progressColor);
		invalidate();
	}

	public int getProgressColor() {
		return progressColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		borderPaint.setColor(borderColor);
		invalidate();
	}

	public int getBorderColor() {
		return borderColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The circle fits the smaller side, centred, inset by half the stroke so it is not clipped.
		float inset = progressPaint.getStrokeWidth() / 2;
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - left - getPaddingRight();
		float height = getHeight() - top - getPaddingBottom();
		float side = Math.min(width, height);
		if (side <= 2 * inset) {
			return;
		}
		left += (width - side) / 2;
		top += (height - side) / 2;
		arcBounds.set(left + inset, top + inset, left + side - inset, top + side - inset);
		canvas.drawOval(arcBounds, borderPaint);
		if (progress > 0) {
			canvas.drawArc(arcBounds, -90f, 360f * progress / 100f, false, progressPaint);
		}
	}
}
