/*
 * Turns pull gestures into page requests for another handler. One second after a gesture it ends
 * the layout's refresh or load-more state, then sends a what-99 message whose bundle holds the
 * page as a "pagesize" string. Pages here start at 1.
 */
package com.dorratro.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorratro.pull.PullToRefreshLayout;

public class OrderListener implements PullToRefreshLayout.OnRefreshListener {

    private Handler handler;
/**
 * Last requested page: 1 after construction or after a refresh.
 */
private int i=1;
    public OrderListener(Handler handler){
        this.handler=handler;
    }
     @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // This Handler uses the calling thread's Looper, so after 1000 ms the refresh ends and
        // page "1" is requested on that thread.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.refreshFinish(0);
                Message search = new Message();
                search.what = 99;
                Bundle b = new Bundle();
                i=1;
                b.putString("pagesize","1");
                search.setData(b);
                handler.sendMessage(search);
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
                // Pre-increment: the first load more after a refresh sends "2", then "3".
                b.putString("pagesize",++i+"");
                search.setData(b);
                handler.sendMessage(search);
               }
        }.sendEmptyMessageDelayed(0, 1000);
    }
}
