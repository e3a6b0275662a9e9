/*
 * Forwards BasePullLayout's refresh and load-more triggers to a single OnRefreshListener, handing
 * it this layout so it can report the result through refreshFinish or loadmoreFinish.
 */
package com.dorratro.pull;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表页用的下拉刷新、上拉加载更多的布局，做法见BasePullLayout
 */
public class PullToRefreshLayout extends BasePullLayout {

    public interface OnRefreshListener {
        /**
         * 刷新操作，做完后调用refreshFinish
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /**
         * 加载更多操作，做完后调用loadmoreFinish
         */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener mListener;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPullRefresh() {
        // With no listener set, no finish call ever comes, so state stays at its refreshing value
        // and later pulls cannot start.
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
