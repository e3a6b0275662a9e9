/*
 * Bridges a PullToRefreshNoMoreLayout to a page-loading handler. 500 ms after a gesture it ends
 * the layout's refresh or load-more state, then posts a what-99 message with the page as a
 * "pagesize" string. A refresh restarts at 0 and each load more asks for one page further.
 */
package com.dorratro.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorratro.pull.PullToRefreshNoMoreLayout;

public class ShoppingListener implements PullToRefreshNoMoreLayout.OnRefreshListener{

    private Handler handler;
    /**
     * Page counter: 0 after construction or after a refresh.
     */
    private int i;
    public ShoppingListener(Handler handler) {
        this.i=0;
        this.handler=handler;
    }

    @Override
    public void onRefresh(final PullToRefreshNoMoreLayout pullToRefreshNoMoreLayout) {
        // Without a Looper argument this Handler runs on the calling thread's Looper, and it fires
        // once, 500 ms after the gesture.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshNoMoreLayout.refreshFinish(0);
                Message search = new Message();
                search.what = 99;
                Bundle b = new Bundle();
                i=0;
                b.putString("pagesize","0");
                search.setData(b);
                handler.sendMessage(search);
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onLoadMore(final PullToRefreshNoMoreLayout pullToRefreshNoMoreLayout) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件加载完毕了哦！
                pullToRefreshNoMoreLayout.loadmoreFinish(0);
                Message search = new Message();
                search.what = 99;
                Bundle b = new Bundle();
                // Raised before being sent, so the first load more after a refresh sends "1" and
                // the next sends "2".
                i++;
                b.putString("pagesize",i+"");
                search.setData(b);
                handler.sendMessage(search);
            }
        }.sendEmptyMessageDelayed(0, 500);

    }
}
