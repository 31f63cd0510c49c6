/*
 * Draws a ring that fills clockwise from 12 o'clock as time passes: startAnimation records a start
 * time and triggers a redraw, and each onDraw turns the elapsed milliseconds into a sweep angle,
 * draws the arc and requests the next frame. Once maxTime (10 s) has passed, no arc is drawn and
 * the redraw loop stops; stopAnimation only hides the view.
 */
package com.cymevio.taida.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleProgressView extends ImageView {


    private int mMaxProgress = 100;
    private int mProgress = 30;

    //圆圈粗细
    private final int mCircleLineStrokeWidthBottom = 3;
    private final int mCircleLineStrokeWidthAbove = 10;

    //进入页面时间
    private long currTime;
    //最大时间
    private float maxTime = 10*1000;

    //绿色时间
    private float minTime = 2*1000;

    //绿色
    private int progressColor = 0xff00ff00;

    private int lowMinTimeProgressColor = 0xfffc2828;

    private int width;

    private int height;

    private final RectF mRectFAbove = new RectF();

    private final Paint mPaint = new Paint();


    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        long nowTime = System.currentTimeMillis();
        float w = getMeasuredWidth()/2.0f;
        // Pixels of progress per millisecond. Example: a 200 px wide view gives w = 100 and
        // moveWidth = 100 / 10000 = 0.01, so 5000 ms elapsed makes show = 50.
        float moveWidth = w/maxTime;
        float showTime = nowTime - currTime;
        if(showTime >= minTime){
            mPaint.setColor(progressColor);
        }
        float show = moveWidth * showTime;
        mPaint.setAntiAlias(true);
        mPaint.setColor(lowMinTimeProgressColor);
        canvas.drawColor(0);
        mPaint.setStrokeWidth(mCircleLineStrokeWidthBottom);
        mPaint.setStyle(Paint.Style.STROKE);
        setRectFPosition(mRectFAbove, mCircleLineStrokeWidthAbove);
        mPaint.setColor(Color.rgb(47, 194, 230));
        mPaint.setStrokeWidth(mCircleLineStrokeWidthAbove);
        if(mProgress > minTime) {
            mPaint.setColor(progressColor);
        }else{
            mPaint.setColor(lowMinTimeProgressColor);
        }
        if(show < w){
            // The sweep starts at -90 degrees, which is 12 o'clock. Continuing the example, show
            // 50 gives 360 * 50 / 100 = 180 degrees.
            canvas.drawArc(mRectFAbove, -90, 360 * (show/ w), false, mPaint);
            // Requests the next frame, so the arc keeps growing until show reaches w.
            invalidate();
        }
    }

    /**
     * Insets the oval by half the stroke so the thick line stays inside the view: stroke 10 gives
     * inset 5, so a 200 x 200 view gets an oval spanning 5 to 195 on both axes. It reads the width
     * and height fields, so it must run after onDraw has set them.
     */
    private void setRectFPosition(final RectF rectF, final int lineStrokeWidth) {
        int strokeWidth = lineStrokeWidth / 2;
        rectF.left = strokeWidth;
        rectF.top = strokeWidth;
        rectF.right = width - strokeWidth;
        rectF.bottom = height - strokeWidth;
    }

    public void startAnimation(){
        currTime = System.currentTimeMillis();
        invalidate();
        setVisibility(VISIBLE);
        mPaint.setColor(lowMinTimeProgressColor);
    }

    public void stopAnimation(){
        setVisibility(INVISIBLE);
    }
}
