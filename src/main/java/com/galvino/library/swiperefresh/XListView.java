package com.galvino.library.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.galvino.library.R;
import com.cymevio.taida.ui.view.xlistview.XHeaderView;

/**
 * ListView with pull-to-refresh and load-more. Pulling down at the top shows the refresh header
 * and, once pulled past its height and released, calls the OnRefreshListener; stopRefresh hides
 * it again. The load-more footer at the end calls the OnLoadMoreListener when tapped, or, with
 * auto load, when the list is scrolled to it; stopLoadMore ends that load. Pull-to-refresh works
 * only with an OnRefreshListener, the footer shows only with an OnLoadMoreListener.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private static final int SCROLL_DURATION = 400;

    /**
     * Pulling moves the header by the finger's distance divided by this.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollState = SCROLL_STATE_IDLE;

    private OnScrollListener mScrollListener;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mAutoLoadMore;

    private XHeaderView mHeaderView;
    private int mHeaderHeight;
    private boolean mRefreshing;

    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterHintView;
    private boolean mFooterAdded;
    private boolean mShowFooter = true;
    private boolean mLoading;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        super.setOnScrollListener(this);

        mHeaderView = new XHeaderView(context);
        addHeaderView(mHeaderView);

        // The content sits in a wrapper so that hiding it collapses the footer's row.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setPadding(padding, padding, padding, padding);
        mFooterProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgressBar.setVisibility(GONE);
        mFooterContent.addView(mFooterProgressBar);
        mFooterHintView = new TextView(context);
        mFooterHintView.setPadding(padding, 0, 0, 0);
        mFooterHintView.setText(R.string.footer_hint_load_normal);
        mFooterContent.addView(mFooterHintView);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        mFooterView = new LinearLayout(context);
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        updateFooter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Added here, once, so the load-more footer stays below footers the caller adds first.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * @param autoLoadMore true to load when the list is scrolled to the footer, false to load
     *                     only when the footer is tapped
     */
    public void setOnLoadMoreListener(boolean autoLoadMore, OnLoadMoreListener listener) {
        mAutoLoadMore = autoLoadMore;
        mOnLoadMoreListener = listener;
        updateFooter();
    }

    /**
     * Shows or hides the load-more footer, e.g. hides it when there is nothing more to load. It
     * is shown by default once an OnLoadMoreListener is set.
     */
    public void showOrHideFooter(boolean show) {
        mShowFooter = show;
        updateFooter();
    }

    /**
     * Ends a refresh: the header slides back out of sight.
     */
    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            resetHeaderHeight();
        }
    }

    /**
     * Ends a load: the footer can load again.
     */
    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            updateFooter();
        }
    }

    /**
     * An OnXScrollListener is also told, through onXScrolling, while the header moves.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    private boolean isFooterShown() {
        return mShowFooter && mOnLoadMoreListener != null;
    }

    private void updateFooter() {
        mFooterContent.setVisibility(isFooterShown() ? VISIBLE : GONE);
        mFooterProgressBar.setVisibility(mLoading ? VISIBLE : GONE);
        mFooterHintView.setText(mLoading ? R.string.footer_hint_load_loading : R.string.footer_hint_load_normal);
    }

    private void startLoadMore() {
        if (mLoading || !isFooterShown()) {
            return;
        }
        mLoading = true;
        updateFooter();
        mOnLoadMoreListener.onLoadMore();
    }

    /**
     * Full height of the header's content, the pull distance that arms a refresh.
     */
    private int getHeaderHeight() {
        if (mHeaderHeight == 0) {
            View content = mHeaderView.getChildAt(0);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(unspecified, unspecified);
            mHeaderHeight = content.getMeasuredHeight();
        }
        return mHeaderHeight;
    }

    private void updateHeaderHeight(float delta) {
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (!mRefreshing) {
            mHeaderView.setState(mHeaderView.getVisibleHeight() > getHeaderHeight()
                    ? XHeaderView.STATE_READY : XHeaderView.STATE_NORMAL);
        }
        setSelection(0);
    }

    /**
     * Slides the header back: to its full height while refreshing, else out of sight.
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        if (height == 0) {
            return;
        }
        if (mRefreshing && height <= getHeaderHeight()) {
            return;
        }
        int finalHeight = mRefreshing ? getHeaderHeight() : 0;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mOnRefreshListener != null && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    invokeOnScrolling();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (mOnRefreshListener != null && !mRefreshing
                            && mHeaderView.getVisibleHeight() > getHeaderHeight()) {
                        mRefreshing = true;
                        mHeaderView.setState(XHeaderView.STATE_REFRESHING);
                        mOnRefreshListener.onRefresh();
                    }
                    resetHeaderHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mHeaderView.setVisibleHeight(mScroller.getCurrY());
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) mScrollListener).onXScrolling(this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user reaching the last row, the footer, loads by itself; a short
        // list that shows the footer from the start waits for a tap.
        if (mAutoLoadMore && mScrollState != SCROLL_STATE_IDLE
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Scroll listener that is also told while the header slides.
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }
}
