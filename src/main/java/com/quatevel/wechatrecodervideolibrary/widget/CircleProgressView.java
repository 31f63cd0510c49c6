/*
 * Draws a timed progress ring on top of an ImageView. startAnimation records the start time. Each
 * onDraw then measures the elapsed milliseconds, sweeps an arc clockwise from the top in
 * proportion to elapsed/maxTime, and calls invalidate to request the next frame. The arc switches
 * from the low-time color to progressColor after minTime. Drawing stops once maxTime passes or
 * stopAnimation sets the stop flag.
 */
package com.quatevel.wechatrecodervideolibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CircleProgressView extends ImageView {
	private int width;
	private int height;
	private final int mCircleLineStrokeWidthBottom = 3; 
	private final int mCircleLineStrokeWidthAbove = 10; 
	/**
	 * Both limits are in milliseconds and are compared with differences of
	 * System.currentTimeMillis.
	 */
	private float maxTime = 10000; 
	private float minTime = 2000; 
	private int progressColor = Color.GREEN; 
	private int lowMinTimeProgressColor = 0xFFFC2828;
	private int mMaxProgress = 100;
	private int mProgress = 30;
	private boolean animaStop = false;
	private long currTime;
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
		
		// Before startAnimation has run, currTime is 0, so the interval is far beyond maxTime and
		// no arc is drawn.
		float dragInterval = System.currentTimeMillis() - currTime;
		
		if(dragInterval >= minTime){
			mPaint.setColor(progressColor);
		}
		
		long hasTime = (long) dragInterval;
		mPaint.setAntiAlias(true);
		mPaint.setColor(lowMinTimeProgressColor);
		canvas.drawColor(Color.TRANSPARENT);
		mPaint.setStrokeWidth(mCircleLineStrokeWidthBottom);
		mPaint.setStyle(Paint.Style.STROKE);

		
		// Insets the oval by half the stroke width so the thick stroke stays inside the bounds. A
		// 200x200 view with a stroke of 10 gives an oval from 5 to 195.
		setRectFPosition(mRectFAbove, mCircleLineStrokeWidthAbove);
		mPaint.setColor(Color.rgb(47, 194, 230));
		mPaint.setStrokeWidth(mCircleLineStrokeWidthAbove);
		
		// The comparison is strict, so exactly 2000 ms still uses the low-time color.
		if(hasTime > minTime){
			mPaint.setColor(progressColor);
		}else{
			mPaint.setColor(lowMinTimeProgressColor);
		}
		
		// At 5000 ms elapsed, the sweep is 5000/10000*360 = 180 degrees starting at -90. Once this
		// test fails, the ring is not drawn and no further redraws are requested.
		if(hasTime < maxTime && hasTime > 0 && !animaStop){
			canvas.drawArc(mRectFAbove, -90, (hasTime / maxTime) * 360, false, mPaint);
			invalidate();
		}
	}
	/**
	 * 画圆的方位(位置与大小)
	 * @param rectF
	 * @param circleLineStrokeWidth
	 */
	private void setRectFPosition(RectF rectF,
			int circleLineStrokeWidth) {
		//重设位置
		rectF.top = rectF.left = circleLineStrokeWidth/2;
		rectF.right = width - circleLineStrokeWidth/2;
		rectF.bottom = height - circleLineStrokeWidth/2;
	}
	/**
	 * 开始动画
	 */
	public void startAnimation() {
	   // Resetting the start time restarts the sweep from zero.
	   currTime = System.currentTimeMillis();
	   invalidate();
	   this.setVisibility(View.VISIBLE);
	   animaStop = false;
	   mPaint.setColor(lowMinTimeProgressColor);
	}
	
	public void stopAnimation(){
		mPaint.setColor(Color.TRANSPARENT);
		// The next onDraw skips the arc and stops requesting redraws.
		animaStop = true;
	}
}
