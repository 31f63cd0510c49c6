package com.galvino.library.slidingitem.expandablelistview.wrap;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.galvino.library.slidingitem.SlideType;

/**
 * Item view of a sliding list: the front view lies over an optional left and right back view.
 * Sliding the front to the right uncovers the left back view, to the left the right one. A back
 * view with action SCROLL moves in with the front; with REVEAL it stays in place and is uncovered.
 */
public class ExpandableListViewSlideItemWrapLayout extends FrameLayout {

    private final SlideType.SlideAction mSlideLeftAction;
    private final SlideType.SlideAction mSlideRightAction;

    private View mFrontView;
    private View mLeftBackView;
    private View mRightBackView;

    private int mSlideOffset;

    /**
     * The ids are layout resources; 0 means the item has no such back view.
     */
    public ExpandableListViewSlideItemWrapLayout(Context context, SlideType.SlideAction slideLeftAction,
                                                 SlideType.SlideAction slideRightAction, int frontViewId,
                                                 int leftBackViewId, int rightBackViewId) {
        super(context);
        mSlideLeftAction = slideLeftAction;
        mSlideRightAction = slideRightAction;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Back views are added first so the front view is drawn over them.
        if (leftBackViewId != 0) {
            mLeftBackView = inflater.inflate(leftBackViewId, this, false);
            addBackView(mLeftBackView, Gravity.LEFT);
        }
        if (rightBackViewId != 0) {
            mRightBackView = inflater.inflate(rightBackViewId, this, false);
            addBackView(mRightBackView, Gravity.RIGHT);
        }
        mFrontView = inflater.inflate(frontViewId, this, false);
        addView(mFrontView);

        setSlideOffset(0);
    }

    private void addBackView(View backView, int gravity) {
        // Inflated with this as parent, so the params are already FrameLayout ones.
        LayoutParams params = (LayoutParams) backView.getLayoutParams();
        params.height = LayoutParams.MATCH_PARENT;
        params.gravity = gravity | Gravity.CENTER_VERTICAL;
        addView(backView, params);
    }

    /**
     * Moves the front view by offset pixels: positive to the right, negative to the left, 0
     * closes. A back view is visible, and so can be touched, only while it is uncovered.
     */
    public void setSlideOffset(int offset) {
        mSlideOffset = offset;
        mFrontView.setTranslationX(offset);
        if (mLeftBackView != null) {
            mLeftBackView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            mLeftBackView.setTranslationX(mSlideLeftAction == SlideType.SlideAction.SCROLL
                    ? offset - mLeftBackView.getWidth() : 0);
        }
        if (mRightBackView != null) {
            mRightBackView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            mRightBackView.setTranslationX(mSlideRightAction == SlideType.SlideAction.SCROLL
                    ? offset + mRightBackView.getWidth() : 0);
        }
    }

    public int getSlideOffset() {
        return mSlideOffset;
    }

    /**
     * Width of the left back view, the furthest the front can move right; 0 without one.
     */
    public int getLeftBackViewWidth() {
        return mLeftBackView != null ? mLeftBackView.getWidth() : 0;
    }

    /**
     * Width of the right back view, the furthest the front can move left; 0 without one.
     */
    public int getRightBackViewWidth() {
        return mRightBackView != null ? mRightBackView.getWidth() : 0;
    }
}
