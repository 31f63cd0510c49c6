/*
 * An expandable list whose rows can slide open when the adapter is a
 * SlideExpandableListViewBaseAdapter. init reads the animation time, slide mode and left and right
 * actions, then installs a touch listener that performs the sliding. It also registers inner
 * scroll and click listeners, which forward to any listeners the caller sets. setAdapter pushes
 * the mode and actions into the adapter and observes its data, so each data change or adapter swap
 * closes or resets the open row. Touch dispatch closes an open row when a new touch lands on
 * another row, and scrolling state comes from the scroll callbacks plus a reflective read of
 * AbsListView's touch mode.
 */
package com.galvino.library.slidingitem.expandablelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galvino.library.R;
import com.galvino.library.slidingitem.SlideType;
import com.galvino.library.util.Lg;

import java.lang.reflect.Field;

/**
 * Sliding of items is enabled when a {@link SlideExpandableListViewBaseAdapter} is set as adapter.
 */
public class SlideExpandableListView
        extends ExpandableListView {
    public static final boolean DEUBG = true;
    public static final String TAG = "SlideExpandableListView";

    /**
     * Caller-supplied listeners; the inner listeners registered with the superclass forward to
     * these.
     */
    private ExpandableListView.OnItemClickListener mOnItemClickListener;
    private AbsListView.OnScrollListener mOnScrollListener;

    /**
     * Set while the scroll state is anything but idle, cleared on idle or by checkScrolling.
     */
    private boolean isInScrolling = false;

    private long mAnimationTime;

    private SlideType.SlideMode mSlideMode;
    private SlideType.SlideAction mSlideLeftAction;
    private SlideType.SlideAction mSlideRightAction;

    private SlideExpandableListViewTouchListener mTouchListener;
    private SlideExpandableListViewItemListener mSlideExpandableListViewItemListener;

    private SlideExpandableListViewBaseAdapter mAdapter;
    private InnerDataSetObserver mInnerDataSetObserver;


    /**
     * Reflective handle on AbsListView's private touch mode, read only by checkScrolling; it stays
     * null if the field is missing, which turns checkScrolling into a no-op.
     */
    private static Field sTouch_Mode_Field = null;
    static
    {
        try {
            sTouch_Mode_Field = AbsListView.class.getDeclaredField("mTouchMode");
            sTouch_Mode_Field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public SlideExpandableListView(Context context)
    {
        super(context);
        init(null);
    }
    public SlideExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }
    public SlideExpandableListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs)
    {
        if(attrs != null)
        {
            // Attributes are read by index within the SlideListView styleable: 0 animation time, 1
            // mode, 2 left action, 3 right action. Each missing one defaults to 0, which maps to
            // NONE or SCROLL.
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.SlideListView);
            mAnimationTime = attributes.getInteger(0, 0);
            mSlideMode = SlideType.SlideMode.mapIntToValue(attributes.getInteger(1, 0));

            mSlideLeftAction = SlideType.SlideAction.mapIntToValue(attributes.getInteger(2, 0));
            mSlideRightAction = SlideType.SlideAction.mapIntToValue(attributes.getInteger(3, 0));

            attributes.recycle();
        }
        else
        {
            // Code 0 gives NONE and SCROLL, so a view built in code starts with sliding off until
            // setSlideMode is called; mAnimationTime stays 0.
            mSlideMode = SlideType.SlideMode.mapIntToValue(0);
            mSlideLeftAction = SlideType.SlideAction.mapIntToValue(0);
            mSlideRightAction = SlideType.SlideAction.mapIntToValue(0);
        }

        mTouchListener = new SlideExpandableListViewTouchListener(this);
        // Passing the inner listeners through the overridden setters is what lets them reach the
        // superclass; listeners set later by the caller are only stored.
        this.setOnTouchListener(mTouchListener);
        this.setOnScrollListener(mInnerOnScrollListener);
        this.setOnItemClickListener(mInnerOnItemClickListener);

    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        // Only the inner listener reaches the superclass. Any other listener, including null, is
        // kept for forwarding, so the close-on-click handling in mInnerOnItemClickListener stays
        // in place.
        if(onItemClickListener != mInnerOnItemClickListener)
        {
            mOnItemClickListener = onItemClickListener;
        }
        else
        {
            super.setOnItemClickListener(onItemClickListener);
        }
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener)
    {
        // As with item clicks, only the inner listener is registered with the superclass, so
        // scroll tracking keeps working whatever the caller sets.
        if(onScrollListener != mInnerOnScrollListener)
        {
            mOnScrollListener = onScrollListener;
        }
        else
        {
            super.setOnScrollListener(onScrollListener);
        }
    }


    public void setSlideItemListener(SlideExpandableListViewItemListener slideItemListener) {
        mSlideExpandableListViewItemListener = slideItemListener;
    }

    /**
     * Invoked when an item is opened.
     */
    void onOpend(int position, boolean isLeft)
    {
        Log.d(TAG, (isLeft ? "left" : "right") + " back view " + "is opend at position " + position);
        if(mSlideExpandableListViewItemListener != null)
        {
            mSlideExpandableListViewItemListener.onOpend(position, isLeft);
        }
    }

    /**
     * Invoked when an item is closed.
     */
    void onClosed(int position, boolean isLeft)
    {
        Log.d(TAG, (isLeft ? "left" : "right") + " back view " + "is closed at position " + position);
        if(mSlideExpandableListViewItemListener != null)
        {
            mSlideExpandableListViewItemListener.onClosed(position, isLeft);
        }
    }

    boolean isInScrolling()
    {
        return isInScrolling;
    }

    boolean isSlideAdapter(){
        // True only after setAdapter received a SlideExpandableListViewBaseAdapter.
        return mAdapter != null;
    }

    SlideExpandableListViewBaseAdapter getSlideAdapter()
    {
        return mAdapter;
    }

    boolean isSlideEnable()
    {
        return isSlideAdapter() && mSlideMode != SlideType.SlideMode.NONE;
    }

    /**
     * An open row is closed first. Then the adapter gets the new mode and is invalidated, which
     * rebuilds the rows and, through the observer, runs closeDirect. Without a slide adapter only
     * the stored mode changes, and setAdapter pushes it later.
     */
    public void setSlideMode(SlideType.SlideMode slideMode)
    {
        if(mSlideMode != slideMode) {

            if(isSlideAdapter()){
                if(mTouchListener.isOpend()){
                    mTouchListener.closeOpenedItem();
                }

                mAdapter.setSlideMode(slideMode);

                mAdapter.notifyDataSetInvalidated();
            }
            mSlideMode = slideMode;
        }
    }

    public SlideType.SlideMode getSlideMode(){
        return mSlideMode;
    }

    /**
     * The adapter hands the actions to each row view when it creates it, so the adapter is set
     * again to push the new action and rebuild every row.
     */
    public void setSlideLeftAction(SlideType.SlideAction action) {
        if(mSlideLeftAction != action) {
            if(isSlideAdapter() && mTouchListener.isOpend()){
                mTouchListener.closeOpenedItem();
            }

            mSlideLeftAction = action;
            if(isSlideAdapter()) {
                this.setAdapter(mAdapter);
            }
        }
    }

    public SlideType.SlideAction getSlideLeftAction(){
        return mSlideLeftAction;
    }

    public void setSlideRightAction(SlideType.SlideAction action){
        if(mSlideRightAction != action){
            if(isSlideAdapter() && mTouchListener.isOpend()){
                mTouchListener.closeOpenedItem();
            }

            mSlideRightAction = action;
            if(isSlideAdapter()) {
                this.setAdapter(mAdapter);
            }
        }
    }

    public SlideType.SlideAction getSlideRightAction(){
        return mSlideRightAction;
    }

    public long getAnimationTime() {
        return mAnimationTime;
    }

    public void setAnimationTime(long animationTime) {
        mAnimationTime = animationTime;
    }

    /**
     * Runs on every setAdapter and on each data change or invalidation. On API 14 and up an open
     * row is closed after 100 ms, on older versions immediately; with nothing open the touch
     * listener is only reset.
     */
    private void closeDirect()
    {
        Log.e(TAG, "Adapter data has changed");

        if(mTouchListener.isOpend())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SlideExpandableListView.this.mTouchListener.closeOpenedItem();
                    }
                }, 100);
            } else {
                mTouchListener.closeOpenedItem();
            }
        }
        else
        {
            mTouchListener.reset();
        }

    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter)
    {
        // Detaching the observer from the outgoing adapter stops its later data changes from
        // calling closeDirect on this list.
        if(mAdapter != null && mInnerDataSetObserver != null)
        {
            mAdapter.unregisterDataSetObserver(mInnerDataSetObserver);
        }

        mAdapter = null;
        mInnerDataSetObserver = null;

        // A non-slide adapter is still shown but leaves mAdapter null, which makes isSlideEnable
        // false and skips all slide handling.
        if(adapter != null && adapter instanceof SlideExpandableListViewBaseAdapter)
        {
            mAdapter = (SlideExpandableListViewBaseAdapter) adapter;
            // Mode and actions go into the adapter before super.setAdapter, so the first rows the
            // list builds use the current settings.
            mAdapter.setSlideMode(mSlideMode);
            mAdapter.setSlideLeftAction(mSlideLeftAction);
            mAdapter.setSlideRightAction(mSlideRightAction);

            mInnerDataSetObserver = new InnerDataSetObserver();
            mAdapter.registerDataSetObserver(mInnerDataSetObserver);
        }
        super.setAdapter(adapter);

        closeDirect();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined, and only while a row is open. During a slide the touch is
        // dropped; a touch on another row closes the open one, and the event is not passed to the
        // list.
        if (isEnabled() && isSlideEnable()) {
            int action = MotionEventCompat.getActionMasked(ev);
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    int downX = (int) ev.getX();
                    int downY = (int) ev.getY();

                    // Both values are flat list positions; for example, a touch on row 3 while row
                    // 1 is open closes row 1 and returns false.
                    int downPosition = pointToPosition(downX, downY);
                    int opendPosition = mTouchListener.getOpendPosition();
                    if (opendPosition != INVALID_POSITION) {
                        if(mTouchListener.isInSliding())
                        {
                            return false;
                        }

                        if(DEUBG) Lg.d("========selide===========", "downPosition: "+downPosition+" opendPosition: "+opendPosition);
                        if(downPosition != opendPosition)
                        {
                            mTouchListener.closeOpenedItem();
                            return false;
                        }
                    }
                    break;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the touch listener claims the event, the list intercepts it, so child views stop
        // receiving the gesture and the touch listener, registered as this view's OnTouchListener,
        // handles the rest.
        if (isEnabled() && isSlideEnable() && mTouchListener.onInterceptTouchEvent(ev)) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Clears a stale scrolling flag when the reflected touch mode equals -1. It does nothing when
     * not scrolling or when the field was not found; a failed read leaves mode 0, which keeps the
     * flag set.
     */
    void checkScrolling(){
        if(!isInScrolling)
        {
            return;
        }

        if(sTouch_Mode_Field == null){
            return;
        }

        int mTouchMode = 0;
        try  {
            mTouchMode = sTouch_Mode_Field.getInt(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "mTouchMode:"+mTouchMode);
        if(mTouchMode==-1){
            isInScrolling = false;
        }
    }

    /**
     * Any non-idle state sets isInScrolling and idle clears it, before both callbacks are
     * forwarded to the caller's listener.
     */
    private OnScrollListener mInnerOnScrollListener = new OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if(scrollState == OnScrollListener.SCROLL_STATE_IDLE)
            {
                isInScrolling = false;
            }
            else
            {
                isInScrolling = true;
            }

            if(mOnScrollListener != null)
            {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if(mOnScrollListener != null)
            {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    /**
     * A click while a row is open only closes that row; the caller's listener sees clicks only
     * when nothing is open.
     */
    private OnItemClickListener mInnerOnItemClickListener = new OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if(mTouchListener.isOpend())
            {
                mTouchListener.closeOpenedItem();
            }
            else
            {
                if(mOnItemClickListener != null)
                {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        }
    };

    /**
     * Each change or invalidation of the slide adapter's data runs closeDirect, closing the open
     * row or resetting the touch listener.
     */
    private class InnerDataSetObserver extends DataSetObserver
    {
        @Override
        public void onChanged()
        {
            super.onChanged();
            closeDirect();
        }

        @Override
        public void onInvalidated()
        {
            super.onInvalidated();
            closeDirect();
        }
    }
}
