package com.cymevio.taida.util.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.cymevio.taida.util.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker wheel. It draws the adapter's item views in rows with the current item in the
 * middle, scrolls and flings by touch, settles on the nearest item and tells the changing
 * listeners each time the current item changes.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    /** Text colour of the item given to setColor */
    private static final int SELECTED_TEXT_COLOR = 0xFF333333;
    private static final int SETTLE_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private int itemHeight = 0;
    /**
     * How far the items are moved down from the rest position of currentItem, in pixels; always
     * less than one item height in size.
     */
    private int scrollingOffset = 0;
    private String selectedText;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private int lastScrollY;

    /** Parent for the item views, which are measured and drawn without being attached. */
    private final LinearLayout itemsLayout;
    private final LinkedList<View> recycledItems = new LinkedList<>();
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Views of the old adapter may have another layout.
        recycledItems.clear();
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Index is clamped to the adapter's items. Animated, the wheel scrolls there and the
     * listeners hear each item it passes; otherwise it jumps there at once.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        if (index == currentItem) {
            return;
        }
        if (animated && itemHeight > 0) {
            startScroll((currentItem - index) * itemHeight - scrollingOffset);
            return;
        }
        scroller.forceFinished(true);
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Draws the item whose text equals text (normally the current one) in the selected colour.
     */
    public void setColor(String text) {
        selectedText = text;
        invalidate();
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    // 测量与绘制

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View item = null;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            item = measureItem(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = item == null ? 0 : item.getMeasuredWidth();
        }
        if (item == null) {
            item = measureItem(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        }
        if (item != null) {
            if (item.getMeasuredHeight() > 0) {
                itemHeight = item.getMeasuredHeight();
            }
            recycledItems.add(item);
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(itemHeight * visibleItems, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    /**
     * Measures the current item's view (or an empty one) with the given width spec.
     */
    private View measureItem(int widthSpec) {
        View item = getItemView(currentItem);
        if (item != null) {
            item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return item;
    }

    private View getItemView(int index) {
        if (viewAdapter == null) {
            return null;
        }
        View cached = recycledItems.poll();
        View view = viewAdapter.getItem(index, cached, itemsLayout);
        if (view == null) {
            view = viewAdapter.getEmptyItem(cached, itemsLayout);
        }
        return view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || getWidth() == 0) {
            return;
        }
        if (itemHeight == 0) {
            View item = measureItem(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
            itemHeight = item == null || item.getMeasuredHeight() == 0 ? getHeight() / visibleItems : item.getMeasuredHeight();
            if (item != null) {
                recycledItems.add(item);
            }
        }
        if (itemHeight == 0) {
            return;
        }
        int centerTop = (getHeight() - itemHeight) / 2;
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View item = getItemView(i);
            if (item == null) {
                continue;
            }
            highlight(item);
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), itemHeight);
            canvas.save();
            canvas.translate(0, centerTop + (i - currentItem) * itemHeight + scrollingOffset);
            item.draw(canvas);
            canvas.restore();
            recycledItems.add(item);
        }
        // Lines above and below the selection row
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    private void highlight(View item) {
        TextView textView = findTextView(item);
        if (textView != null && selectedText != null && selectedText.equals(textView.getText().toString())) {
            textView.setTextColor(SELECTED_TEXT_COLOR);
        }
    }

    private TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView textView = findTextView(group.getChildAt(i));
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }

    // 滚动

    /**
     * Moves the items down by delta pixels (up when negative), changing the current item for
     * every whole item height passed. Returns false when the first or last item stopped it.
     */
    private boolean doScroll(int delta) {
        if (viewAdapter == null || itemHeight == 0 || viewAdapter.getItemsCount() == 0) {
            return false;
        }
        int count = viewAdapter.getItemsCount();
        scrollingOffset += delta;
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        boolean inRange = true;
        if (pos < 0) {
            pos = 0;
            inRange = false;
        } else if (pos > count - 1) {
            pos = count - 1;
            inRange = false;
        }
        int offset = scrollingOffset - (currentItem - pos) * itemHeight;
        // At the ends the wheel does not move past the first or last item.
        if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
            offset = 0;
            inRange = false;
        }
        scrollingOffset = offset;
        changeCurrentItem(pos);
        invalidate();
        return inRange;
    }

    private void startScroll(int distance) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
        invalidate();
    }

    /**
     * Settles on the nearest item after a drag or fling.
     */
    private void justify() {
        if (itemHeight == 0 || scrollingOffset == 0) {
            return;
        }
        int distance = -scrollingOffset;
        if (scrollingOffset > itemHeight / 2) {
            distance = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2) {
            distance = -itemHeight - scrollingOffset;
        }
        startScroll(distance);
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }
        scroller.computeScrollOffset();
        int y = scroller.getCurrY();
        int delta = y - lastScrollY;
        lastScrollY = y;
        if (delta != 0 && !doScroll(delta)) {
            scroller.forceFinished(true);
        }
        if (scroller.isFinished()) {
            justify();
        } else {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
                && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap above or below the middle row moves to the tapped item.
            if (itemHeight > 0) {
                int rows = (int) Math.floor((e.getY() - (getHeight() - itemHeight) / 2f - scrollingOffset) / itemHeight);
                if (rows != 0) {
                    setCurrentItem(currentItem + rows, true);
                } else {
                    justify();
                }
            }
            return true;
        }
    };
}
