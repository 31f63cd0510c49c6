package com.cymevio.taida.ui.view.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.cymevio.taida.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载的容器: a refresh header above and a load-more footer below the content view
 * that a subclass supplies. Pulling the content past its top or bottom edge scrolls the header or
 * footer into view; released past its full height it starts a refresh / load through
 * OnRefreshListener, which the caller ends with onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public abstract class PullBaseView<T extends View> extends LinearLayout {

    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    private static final int PULL_NONE = -1;
    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;

    /** 手指移动距离与头/尾移动距离之比 */
    private static final float OFFSET_RATIO = 2.0f;
    private static final int SCROLL_DURATION = 300;

    protected T mRefreshableView;

    private View mHeaderView;
    private View mFooterView;
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    private ImageView mHeaderImageView;
    private ImageView mFooterImageView;
    private TextView mHeaderTextView;
    private TextView mHeaderUpdateTextView;
    private TextView mFooterTextView;
    private Animation mRotateAnimation;

    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;
    private int mPullState = PULL_NONE;
    private boolean mHeaderEnabled = true;
    private boolean mFooterEnabled = true;

    private int mLastMotionY;
    private final int mTouchSlop;
    private final Scroller mScroller;
    private OnRefreshListener mOnRefreshListener;

    public PullBaseView(Context context) {
        this(context, null);
    }

    public PullBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // One turn every 500 ms, repeated until the refresh completes.
        mRotateAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(500);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setInterpolator(new LinearInterpolator());

        // The header sits above the top edge (negative top margin), the content fills the view
        // and the footer sits below the bottom edge; pulling scrolls them into view.
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.recyclerview_refresh_header, this, false);
        mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.img_ref);
        mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
        mHeaderViewHeight = measureHeight(mHeaderView);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        headerParams.topMargin = -mHeaderViewHeight;
        addView(mHeaderView, headerParams);
        mHeaderTextView.setText(R.string.header_hint_refresh_normal);
        updateRefreshTime();

        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mFooterView = LayoutInflater.from(context).inflate(R.layout.recyclerview_refresh_footer, this, false);
        mFooterImageView = (ImageView) mFooterView.findViewById(R.id.img_ref);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
        mFooterViewHeight = measureHeight(mFooterView);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
        mFooterTextView.setText(R.string.footer_hint_load_normal);
    }

    /**
     * Creates the content view that is pulled.
     */
    protected abstract T createRefreshableView(Context context);

    /** true when the content shows its first row, so a downward pull reveals the header */
    protected abstract boolean isReadyForPullDown();

    /** true when the content shows its last row, so an upward pull reveals the footer */
    protected abstract boolean isReadyForPullUp();

    private static int measureHeight(View view) {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * 隐藏下拉刷新头, turning pull-down refresh off.
     */
    public void goneHeadView() {
        mHeaderEnabled = false;
        mHeaderView.setVisibility(View.GONE);
    }

    /**
     * 隐藏上拉加载尾, turning pull-up load-more off.
     */
    public void goneView() {
        mFooterEnabled = false;
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                mPullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastMotionY;
                if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
                    mLastMotionY = y;
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Decides whether a move of deltaY starts pulling the header (down) or the footer (up).
     */
    private boolean isRefreshViewScroll(int deltaY) {
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
            return false;
        }
        if (deltaY > 0 && mHeaderEnabled && isReadyForPullDown()) {
            mPullState = PULL_DOWN_STATE;
            return true;
        }
        if (deltaY < 0 && mFooterEnabled && isReadyForPullUp()) {
            mPullState = PULL_UP_STATE;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the content did not take the touch (e.g. an empty list).
                mLastMotionY = y;
                mPullState = PULL_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastMotionY;
                if (mPullState == PULL_NONE) {
                    if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
                        mLastMotionY = y;
                    }
                    return true;
                }
                mLastMotionY = y;
                if (mPullState == PULL_DOWN_STATE) {
                    headerPrepareToRefresh(deltaY);
                } else {
                    footerPrepareToRefresh(deltaY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int scrollY = getScrollY();
                if (mPullState == PULL_DOWN_STATE) {
                    if (-scrollY >= mHeaderViewHeight) {
                        headerRefreshing();
                    } else {
                        smoothScrollTo(0);
                    }
                } else if (mPullState == PULL_UP_STATE) {
                    if (scrollY >= mFooterViewHeight) {
                        footerRefreshing();
                    } else {
                        smoothScrollTo(0);
                    }
                }
                mPullState = PULL_NONE;
                return true;
        }
        return super.onTouchEvent(e);
    }

    private void headerPrepareToRefresh(int deltaY) {
        int newScrollY = Math.min(0, (int) (getScrollY() - deltaY / OFFSET_RATIO));
        scrollTo(0, newScrollY);
        if (-newScrollY >= mHeaderViewHeight && mHeaderState != RELEASE_TO_REFRESH) {
            mHeaderTextView.setText(R.string.header_hint_refresh_ready);
            mHeaderState = RELEASE_TO_REFRESH;
        } else if (-newScrollY < mHeaderViewHeight && mHeaderState != PULL_TO_REFRESH) {
            mHeaderTextView.setText(R.string.header_hint_refresh_normal);
            mHeaderState = PULL_TO_REFRESH;
        }
    }

    private void footerPrepareToRefresh(int deltaY) {
        int newScrollY = Math.max(0, (int) (getScrollY() - deltaY / OFFSET_RATIO));
        scrollTo(0, newScrollY);
        if (newScrollY >= mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
            mFooterTextView.setText(R.string.footer_hint_load_ready);
            mFooterState = RELEASE_TO_REFRESH;
        } else if (newScrollY < mFooterViewHeight && mFooterState != PULL_TO_REFRESH) {
            mFooterTextView.setText(R.string.footer_hint_load_normal);
            mFooterState = PULL_TO_REFRESH;
        }
    }

    private void headerRefreshing() {
        mHeaderState = REFRESHING;
        smoothScrollTo(-mHeaderViewHeight);
        mHeaderTextView.setText(R.string.header_hint_refresh_loading);
        mHeaderImageView.startAnimation(mRotateAnimation);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mFooterState = REFRESHING;
        smoothScrollTo(mFooterViewHeight);
        mFooterTextView.setText(R.string.header_hint_refresh_loading);
        mFooterImageView.startAnimation(mRotateAnimation);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onFooterRefresh(this);
        }
    }

    /**
     * 下拉刷新完成: the header slides away and shows the time of this refresh next time.
     */
    public void onHeaderRefreshComplete() {
        mHeaderState = PULL_TO_REFRESH;
        mHeaderImageView.clearAnimation();
        mHeaderTextView.setText(R.string.header_hint_refresh_normal);
        updateRefreshTime();
        smoothScrollTo(0);
    }

    /**
     * 上拉加载完成: the footer slides away.
     */
    public void onFooterRefreshComplete() {
        mFooterState = PULL_TO_REFRESH;
        mFooterImageView.clearAnimation();
        mFooterTextView.setText(R.string.footer_hint_load_normal);
        smoothScrollTo(0);
    }

    private void updateRefreshTime() {
        mHeaderUpdateTextView.setText("最近更新:" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
    }

    private void smoothScrollTo(int y) {
        mScroller.forceFinished(true);
        mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 下拉刷新、上拉加载的回调
     */
    public interface OnRefreshListener {
        void onHeaderRefresh(PullBaseView view);

        void onFooterRefresh(PullBaseView view);
    }
}
