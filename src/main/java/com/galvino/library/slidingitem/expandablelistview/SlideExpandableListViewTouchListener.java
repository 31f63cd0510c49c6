package com.galvino.library.slidingitem.expandablelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.galvino.library.slidingitem.SlideType;
import com.galvino.library.slidingitem.expandablelistview.wrap.ExpandableListViewSlideItemWrapLayout;

/**
 * Slides the items of a {@link SlideExpandableListView} sideways. A horizontal drag on an item
 * moves its front view; on release the item opens (its back view fully uncovered) or closes,
 * whichever is nearer, or in the direction of a fling. At most one item is open at a time.
 */
class SlideExpandableListViewTouchListener implements View.OnTouchListener {

    private final SlideExpandableListView mListView;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mDefaultAnimationTime;

    /**
     * The gesture under way: where it went down and on which item.
     */
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = AdapterView.INVALID_POSITION;
    private ExpandableListViewSlideItemWrapLayout mDownItem;
    private SlideType.SlideMode mDownSlideMode;
    private int mDownOffset;
    private boolean mIsDragging;

    /**
     * The open item, if any.
     */
    private int mOpendPosition = AdapterView.INVALID_POSITION;
    private ExpandableListViewSlideItemWrapLayout mOpendItem;
    private boolean mOpendLeft;

    private ValueAnimator mAnimator;

    SlideExpandableListViewTouchListener(SlideExpandableListView listView) {
        mListView = listView;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mDefaultAnimationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    boolean isOpend() {
        return mOpendPosition != AdapterView.INVALID_POSITION;
    }

    int getOpendPosition() {
        return mOpendPosition;
    }

    /**
     * True while an item is dragged or still moving to its open or closed place.
     */
    boolean isInSliding() {
        return mIsDragging || mAnimator != null;
    }

    /**
     * Slides the open item closed; the list is told through onClosed when it is.
     */
    void closeOpenedItem() {
        if (mOpendItem != null) {
            animateTo(mOpendItem, mOpendPosition, 0);
        }
    }

    /**
     * Drops every state at once, without animation or callbacks, and puts the item being dragged
     * back in place.
     */
    void reset() {
        cancelAnimation();
        if (mDownItem != null) {
            mDownItem.setSlideOffset(0);
        }
        if (mOpendItem != null) {
            mOpendItem.setSlideOffset(0);
        }
        clearGesture();
        mOpendPosition = AdapterView.INVALID_POSITION;
        mOpendItem = null;
    }

    /**
     * Records the item under a down event, and takes the gesture over from the rows once it has
     * turned into a horizontal drag that the item allows.
     */
    boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return mIsDragging || startDragIfNeeded(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsDragging) {
                    clearGesture();
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        if (!mListView.isEnabled() || !mListView.isSlideEnable() || mDownItem == null) {
            return false;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Without a touched child the list gets the moves directly, not through
                // onInterceptTouchEvent, so the drag can also start here.
                if (!mIsDragging && !startDragIfNeeded(ev)) {
                    return false;
                }
                mVelocityTracker.addMovement(ev);
                mDownItem.setSlideOffset(clampOffset(mDownOffset + (int) (ev.getX() - mDownX)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsDragging) {
                    clearGesture();
                    return false;
                }
                mVelocityTracker.addMovement(ev);
                settle(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return mIsDragging;
        }
    }

    private void onDown(MotionEvent ev) {
        clearGesture();
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownPosition = mListView.pointToPosition((int) mDownX, (int) mDownY);
        if (mDownPosition == AdapterView.INVALID_POSITION) {
            return;
        }
        View child = mListView.getChildAt(mDownPosition - mListView.getFirstVisiblePosition());
        if (child instanceof ExpandableListViewSlideItemWrapLayout) {
            mDownItem = (ExpandableListViewSlideItemWrapLayout) child;
            mDownSlideMode = getSlideMode(mDownPosition);
            mDownOffset = mDownItem.getSlideOffset();
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.addMovement(ev);
        }
    }

    private boolean startDragIfNeeded(MotionEvent ev) {
        if (mDownItem == null || mAnimator != null) {
            return false;
        }
        mVelocityTracker.addMovement(ev);
        mListView.checkScrolling();
        if (mListView.isInScrolling()) {
            return false;
        }

        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // A closed item starts only in a direction it has a back view for; an open one can
        // always be dragged.
        if (mDownOffset == 0 && clampOffset((int) dx) == 0) {
            return false;
        }

        mIsDragging = true;
        // Rows are fed down with no drag in mind, so their pressed state and long press
        // are cancelled.
        mListView.requestDisallowInterceptTouchEvent(true);
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        mListView.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /**
     * Ends a drag: a fast enough fling goes its way, otherwise the item opens when more than half
     * of its back view shows.
     */
    private void settle(boolean released) {
        int offset = mDownItem.getSlideOffset();
        int maxOffset = clampOffset(Integer.MAX_VALUE);
        int minOffset = clampOffset(Integer.MIN_VALUE);

        float velocityX = 0;
        if (released) {
            mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
            velocityX = mVelocityTracker.getXVelocity();
        }

        int target;
        if (Math.abs(velocityX) > mMinFlingVelocity) {
            if (velocityX > 0) {
                target = offset < 0 ? 0 : maxOffset;
            } else {
                target = offset > 0 ? 0 : minOffset;
            }
        } else if (offset > 0) {
            target = offset * 2 > maxOffset ? maxOffset : 0;
        } else if (offset < 0) {
            target = offset * 2 < minOffset ? minOffset : 0;
        } else {
            target = 0;
        }

        ExpandableListViewSlideItemWrapLayout item = mDownItem;
        int position = mDownPosition;
        clearGesture();
        animateTo(item, position, target);
    }

    private void animateTo(final ExpandableListViewSlideItemWrapLayout item, final int position, final int target) {
        cancelAnimation();
        long duration = mListView.getAnimationTime() > 0 ? mListView.getAnimationTime() : mDefaultAnimationTime;
        mAnimator = ValueAnimator.ofInt(item.getSlideOffset(), target);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item.setSlideOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                onSettled(item, position, target);
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    private void onSettled(ExpandableListViewSlideItemWrapLayout item, int position, int offset) {
        if (offset == 0) {
            if (mOpendItem == item) {
                int opendPosition = mOpendPosition;
                boolean opendLeft = mOpendLeft;
                mOpendPosition = AdapterView.INVALID_POSITION;
                mOpendItem = null;
                mListView.onClosed(opendPosition, opendLeft);
            }
            return;
        }

        boolean isLeft = offset > 0;
        if (mOpendItem == item && mOpendLeft == isLeft) {
            return;
        }
        if (mOpendItem == item) {
            // Dragged across from one back view to the other.
            mListView.onClosed(mOpendPosition, mOpendLeft);
        }
        mOpendItem = item;
        mOpendPosition = position;
        mOpendLeft = isLeft;
        mListView.onOpend(position, isLeft);
    }

    /**
     * Limits an offset to what the touched item allows: up to its left back view's width to the
     * right, its right back view's width to the left, each only if the slide mode has that side.
     */
    private int clampOffset(int offset) {
        boolean leftAllowed = mDownSlideMode == SlideType.SlideMode.LEFT || mDownSlideMode == SlideType.SlideMode.BOTH;
        boolean rightAllowed = mDownSlideMode == SlideType.SlideMode.RIGHT || mDownSlideMode == SlideType.SlideMode.BOTH;
        int max = leftAllowed ? mDownItem.getLeftBackViewWidth() : 0;
        int min = rightAllowed ? -mDownItem.getRightBackViewWidth() : 0;
        return Math.max(min, Math.min(max, offset));
    }

    private SlideType.SlideMode getSlideMode(int flatPosition) {
        long packedPosition = mListView.getExpandableListPosition(flatPosition);
        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
        int childPosition = ExpandableListView.getPackedPositionType(packedPosition)
                == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                ? ExpandableListView.getPackedPositionChild(packedPosition) : -1;
        return mListView.getSlideAdapter().getSlideModeInPosition(groupPosition, childPosition);
    }

    private void clearGesture() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownPosition = AdapterView.INVALID_POSITION;
        mDownItem = null;
        mDownSlideMode = null;
        mDownOffset = 0;
        mIsDragging = false;
    }
}
