// Stand-in for SmartRefreshLayout 1.x (not served by any registry): the states the layout passes to its
// header's onStateChanged. Only the pull-to-refresh cycle exists here; no caller uses load-more.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    /** At rest, header hidden. */
    None,
    /** Pulled down less than the header height: releasing goes back to None. */
    PullDownToRefresh,
    /** Pulled down at least the header height: releasing starts a refresh. */
    ReleaseToRefresh,
    /** The header is open and the OnRefreshListener has been called. */
    Refreshing,
    /** finishRefresh ran; the header closes after the delay its onFinish returned. */
    RefreshFinish
}
