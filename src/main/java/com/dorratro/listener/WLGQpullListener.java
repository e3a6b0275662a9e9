/*
 * Converts pull gestures into page requests for specialHandler. One second after a gesture it ends
 * the layout's refresh or load-more state, then sends a what-99 message carrying the page as a
 * "pagesize" string. A refresh restarts at page 0.
 */
package com.dorratro.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorratro.pull.PullToRefreshLayout;

public class WLGQpullListener implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Package-private, as is i, so code in the same package can swap the handler or change the
     * page counter.
     */
    Handler specialHandler;
    int i=0;
    public WLGQpullListener(Handler handler) {
        this.specialHandler = handler;
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Uses the calling thread's Looper; after 1000 ms it finishes the refresh, resets i and
        // sends "0".
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.refreshFinish(0);
                Message search = new Message();
                search.what = 99;
                Bundle b = new Bundle();
                i=0;
                b.putString("pagesize",i+"");
                search.setData(b);
                specialHandler.sendMessage(search);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件加载完毕了哦！
                pullToRefreshLayout.loadmoreFinish(0);
                Message search = new Message();
                search.what = 99;
                Bundle b = new Bundle();
                // Pre-increment: the first load more after a refresh sends "1", the next sends
                // "2".
                b.putString("pagesize",++i+"");
                search.setData(b);
                specialHandler.sendMessage(search);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }
}
