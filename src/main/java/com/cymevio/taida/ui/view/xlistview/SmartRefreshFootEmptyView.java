/*
 * A load-more footer for SmartRefreshLayout that takes up layout space but draws nothing: it
 * starts invisible, every drag, animation and state callback is empty, and the few callbacks that
 * return values give fixed answers. The static date-format helper is not used by the footer
 * itself.
 */
package com.cymevio.taida.ui.view.xlistview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmartRefreshFootEmptyView extends LinearLayout implements RefreshFooter {

    /**
     * Returned as is by getSpinnerStyle; nothing reassigns it.
     */
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;

    public SmartRefreshFootEmptyView(Context context) {
        super(context);
        // INVISIBLE, unlike GONE, keeps the view's layout space, so the footer still measures
        // while showing nothing.
        setVisibility(View.INVISIBLE);
    }

    /**
     * 格式化时间
     */
    public static final String getFormatDateString(String format) {
        // Builds a new formatter on each call with the default locale and formats the current
        // time; an invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String dateString = formatter.format(new Date());
        return dateString;
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // Fixed result; the loading outcome passed in as success is ignored.
        return 0;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return mSpinnerStyle;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }

    @Override
    public void onPullingUp(float percent, int offset, int footerHeight, int extendHeight) {
    }

    @Override
    public void onPullReleasing(float percent, int offset, int footerHeight, int extendHeight) {
    }

    @Override
    public boolean setLoadmoreFinished(boolean noMoreData) {
        // Always reports true; noMoreData is ignored and nothing in the view changes.
        return true;
    }
}
