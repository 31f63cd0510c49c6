// Stand-in for SmartRefreshLayout 1.x (not served by any registry): a pull-to-refresh ViewGroup written from the
// app's calls. It holds one content child (its first child that is not the header) and a header set with
// setRefreshHeader. Pulling the content down when it can't scroll up (or autoRefresh) opens the header, calls the
// OnRefreshListener, and finishRefresh closes it again. No caller uses load-more, a footer or the setEnable*
// flags, so this layout has none of them.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** Fraction of the finger's travel the header follows. */
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 300;

    private final RefreshKernel mKernel = new RefreshKernel() {
    };
    private final int mTouchSlop;

    private RefreshHeader mRefreshHeader;
    private OnRefreshListener mRefreshListener;
    private RefreshState mState = RefreshState.None;
    private int mHeaderHeight;
    private int mFooterHeight;

    /** How far the header and content are pulled down, in px. */
    private int mSpinner;
    private ValueAnimator mAnimator;

    private float mTouchY;
    private boolean mIsBeingDragged;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = Math.round(100 * context.getResources().getDisplayMetrics().density);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Replaces the current header; the header's view is added above the content. */
    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mRefreshHeader != null) {
            removeView(mRefreshHeader.getView());
        }
        mRefreshHeader = header;
        if (header != null) {
            addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
            header.onInitialized(mKernel, mHeaderHeight, getExtendHeight());
        }
        return this;
    }

    public SmartRefreshLayout setHeaderHeightPx(int height) {
        mHeaderHeight = height;
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().getLayoutParams().height = height;
            mRefreshHeader.onInitialized(mKernel, mHeaderHeight, getExtendHeight());
        }
        requestLayout();
        return this;
    }

    /** Kept for the callers that size the footer; this layout has no footer slot, so nothing draws it. */
    public SmartRefreshLayout setFooterHeightPx(int height) {
        mFooterHeight = height;
        return this;
    }

    /** Opens the header as if pulled and starts a refresh; false when one is already under way. */
    public boolean autoRefresh() {
        if (mState != RefreshState.None) {
            return false;
        }
        setState(RefreshState.PullDownToRefresh);
        animateSpinner(mHeaderHeight, true, new Runnable() {
            @Override
            public void run() {
                setState(RefreshState.ReleaseToRefresh);
                startRefresh();
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.Refreshing) {
                    return;
                }
                int wait = mRefreshHeader != null ? mRefreshHeader.onFinish(SmartRefreshLayout.this, true) : 0;
                setState(RefreshState.RefreshFinish);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateSpinner(0, false, new Runnable() {
                            @Override
                            public void run() {
                                setState(RefreshState.None);
                            }
                        });
                    }
                }, Math.max(wait, 0));
            }
        }, Math.max(delayed, 0));
        return this;
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        if (mRefreshHeader != null) {
            mRefreshHeader.onStartAnimator(this, mHeaderHeight, getExtendHeight());
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, old, state);
        }
    }

    /** The header can be pulled past its own height by this much. */
    private int getExtendHeight() {
        return mHeaderHeight;
    }

    /** Moves header and content to offset; pulling tells the header it goes down, else that it goes back. */
    private void moveSpinner(int offset, boolean pulling) {
        mSpinner = offset;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().setTranslationY(offset);
            float percent = mHeaderHeight == 0 ? 0 : offset * 1f / mHeaderHeight;
            if (pulling) {
                mRefreshHeader.onPullingDown(percent, offset, mHeaderHeight, getExtendHeight());
            } else {
                mRefreshHeader.onReleasing(percent, offset, mHeaderHeight, getExtendHeight());
            }
        }
    }

    private void animateSpinner(int target, final boolean pulling, final Runnable then) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), pulling);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && then != null) {
                    then.run();
                }
            }
        });
        mAnimator.start();
    }

    /** The first child that is not the header. */
    private View getContentView() {
        View header = mRefreshHeader != null ? mRefreshHeader.getView() : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header) {
                return child;
            }
        }
        return null;
    }

    private boolean canContentScrollUp() {
        View content = getContentView();
        return content != null && content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (mIsBeingDragged) {
                    int offset = (int) Math.max(0, (ev.getY() - mTouchY) * DRAG_RATE);
                    offset = Math.min(offset, mHeaderHeight + getExtendHeight());
                    setState(offset >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    moveSpinner(offset, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** A downward move past the touch slop starts a drag while at rest and the content is at its top. */
    private void startDragIfPulled(float y) {
        if (!mIsBeingDragged && mState == RefreshState.None && y - mTouchY > mTouchSlop && !canContentScrollUp()) {
            mIsBeingDragged = true;
            mTouchY = y;
        }
    }

    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            animateSpinner(mHeaderHeight, false, new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        } else {
            animateSpinner(0, false, new Runnable() {
                @Override
                public void run() {
                    setState(RefreshState.None);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContentView();
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (content != null && content.getVisibility() != GONE) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width += content.getMeasuredWidth();
            height += content.getMeasuredHeight();
        }
        width = resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec);
        height = resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View content = getContentView();
        if (content != null && content.getVisibility() != GONE) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (mRefreshHeader != null) {
            View header = mRefreshHeader.getView();
            header.layout(left, top - mHeaderHeight, left + header.getMeasuredWidth(), top);
        }
    }
}
