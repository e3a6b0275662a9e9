/*
 * A plain ListView subclass that adds only the two-argument constructor layouts inflate through,
 * so it behaves as a stock ListView.
 */
package com.dorratro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 商品评论页（GoodsFragment2）的列表，放在MaterialRefreshLayout里，自己滚动；
 * 滚到顶再下拉时由外面的SlideDetailsLayout收起详情
 */
public class GoodsFragment2ListView extends ListView {

    public GoodsFragment2ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
