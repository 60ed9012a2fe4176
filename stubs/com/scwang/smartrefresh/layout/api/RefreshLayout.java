// Stand-in for SmartRefreshLayout 1.x: the RefreshLayout interface the listeners receive.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** Ends the running refresh after {@code delayed} ms. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends the running load-more after {@code delayed} ms. */
    RefreshLayout finishLoadMore(int delayed);
}
