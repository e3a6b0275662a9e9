/*
 * Concrete BasePullLayout that forwards its refresh and load-more triggers to one
 * OnRefreshListener, passing itself so the listener can call refreshFinish or loadmoreFinish back
 * on this instance.
 */
package com.dorratro.pull;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页用的下拉刷新、上拉加载更多的布局，做法见BasePullLayout
 */
public class PullToRefreshBannerLayout extends BasePullLayout {

    public interface OnRefreshListener {
        /**
         * 刷新操作，做完后调用refreshFinish
         */
        void onRefresh(PullToRefreshBannerLayout pullToRefreshBannerLayout);

        /**
         * 加载更多操作，做完后调用loadmoreFinish
         */
        void onLoadMore(PullToRefreshBannerLayout pullToRefreshBannerLayout);
    }

    private OnRefreshListener mListener;

    public PullToRefreshBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPullRefresh() {
        // Without a listener nothing calls refreshFinish, so the layout stays refreshing and
        // blocks further pulls; set the listener first.
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    @Override
    protected void onPullLoadMore() {
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }
}
