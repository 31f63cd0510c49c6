// Stand-in for SmartRefreshLayout 1.x (not served by any registry): a header view the layout shows above its
// content while it is pulled down and while it refreshes.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshHeader {

    /** The view the layout adds above its content. */
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Called when the header is set and whenever its height changes. */
    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    boolean isSupportHorizontalDrag();

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /** The header is being pulled down (by touch or by autoRefresh): percent is offset / headerHeight. */
    void onPullingDown(float percent, int offset, int headerHeight, int extendHeight);

    /** The header moves back up after a release or a finished refresh. */
    void onReleasing(float percent, int offset, int headerHeight, int extendHeight);

    /** The refresh starts: the header is fully open. */
    void onStartAnimator(RefreshLayout layout, int headerHeight, int extendHeight);

    /** The refresh finished; returns how many ms the layout waits before closing the header. */
    int onFinish(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
