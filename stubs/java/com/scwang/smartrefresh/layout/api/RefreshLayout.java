// Stand-in for SmartRefreshLayout 1.x (not served by any registry): the layout as its listeners and headers see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /**
     * Ends the running refresh after delayed ms: the header gets onFinish, the state RefreshFinish, and the
     * header closes once the delay onFinish returned has passed.
     */
    RefreshLayout finishRefresh(int delayed);
}
