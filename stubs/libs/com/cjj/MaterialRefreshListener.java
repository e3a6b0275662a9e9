// Stand-in for the cjj MaterialRefreshLayout library (its listener), written from its callers in this app.
package com.cjj;

public interface MaterialRefreshListener {

    /** The user pulled down at the top of the content. */
    void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** The user pulled up at the end of the content while load-more is on. */
    void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);

    /** A refresh or a load-more was ended by finishRefresh/finishRefreshLoadMore. */
    void onfinish();
}
