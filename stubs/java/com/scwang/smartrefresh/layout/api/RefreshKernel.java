// Stand-in for SmartRefreshLayout 1.x (not served by any registry): the handle a header or footer receives in
// onInitialized. No caller calls anything on it, so it has no members.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
