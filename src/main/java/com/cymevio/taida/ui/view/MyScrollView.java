/*
 * Lets the user drag its content vertically with a finger and, on release, slides it back to
 * scroll offset 0 over five seconds. onInterceptTouchEvent claims every gesture, so children never
 * receive touches. onTouchEvent moves the content, and computeScroll steps the return animation
 * frame by frame.
 */
package com.cymevio.taida.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class MyScrollView extends FrameLayout{

    // 上一次触摸点的Y坐标
    private float mLastMotionY = 0;
    // 手指抬起后用于回弹到顶部的Scroller
    private Scroller myScoller;

    public MyScrollView(Context context) {
        super(context, null);
        init(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        myScoller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Scrolls by the finger's movement since the last event: moving from y 300 to y
                // 280 gives scrollBy(0, 20), which shifts the content up with the finger.
                scrollBy(0, (int) (mLastMotionY - event.getY()));
                mLastMotionY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int scroY = getScrollY();
                if(!myScoller.isFinished()){
                    myScoller.forceFinished(true);
                }
                // Any running return is stopped first. The new one starts at the current offset
                // with delta -scrollY, so it ends at 0.
                myScoller.startScroll(0,getScrollY(),0,-scroY,5000);
                postInvalidate();
                break;
            default:
                break;
        }

        return true;

    }

    @Override
    public void computeScroll() {
        // Each frame, computeScrollOffset advances the Scroller, and postInvalidate asks for
        // another frame until the Scroller reports it is finished.
        if (myScoller.computeScrollOffset()) {
            scrollTo(0, myScoller.getCurrY());
            postInvalidate();
        }
    }
}
