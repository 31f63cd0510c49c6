package com.cymevio.taida.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cymevio.taida.R;

/**
 * 圆形进度条: a ring with the progress drawn as an arc from 12 o'clock and the percentage in the
 * middle.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /** 圆环的颜色 */
    private int roundColor;
    /** 圆环进度的颜色 */
    private int roundProgressColor;
    /** 圆环的宽度 */
    private float roundWidth;
    /** 中间百分比文字的颜色和大小 */
    private int textColor;
    private float textSize;
    /** 是否显示中间的百分比 */
    private boolean textIsDisplayable;
    private int max;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0x66FFFFFF);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFFFFFFFF);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
        textColor = a.getColor(R.styleable.RoundProgressBar_roundTextColor, 0xFFFFFFFF);
        textSize = a.getDimension(R.styleable.RoundProgressBar_roundTextSize, 12 * context.getResources().getDisplayMetrics().scaledDensity);
        max = a.getInteger(R.styleable.RoundProgressBar_roundMax, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gives a 48dp ring.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        float radius = Math.min(centreX, centreY) - roundWidth / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(centreX, centreY, radius, paint);

        int current;
        int total;
        synchronized (this) {
            current = progress;
            total = max;
        }
        if (total > 0 && current > 0) {
            paint.setColor(roundProgressColor);
            oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
            canvas.drawArc(oval, -90, 360f * current / total, false, paint);
        }

        if (textIsDisplayable && total > 0) {
            int percent = (int) (100f * current / total);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            String text = percent + "%";
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, centreX - paint.measureText(text) / 2, centreY - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    /**
     * Clamped to 0..max; safe to call from a worker thread.
     */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }
}
