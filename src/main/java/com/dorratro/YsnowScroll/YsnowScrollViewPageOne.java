/*
 * Scroll view that stops its parent from intercepting touches while it can scroll, and lets the
 * parent take over only on an upward move once it is already at the bottom. Each move is compared
 * with the down position, not with the previous move.
 */
package com.dorratro.YsnowScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * SlidingMenu的第一页：自己滚动；已滚到底部还继续上拉时，把手势交给SlidingMenu翻到第二页
 */
public class YsnowScrollViewPageOne extends ScrollView {

    private float mLastY;

    public YsnowScrollViewPageOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                // Claiming the gesture at down keeps the parent from taking it before any move is
                // checked.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // 上拉且已到底部
                boolean toMenu = ev.getRawY() < mLastY && !canScrollVertically(1);
                getParent().requestDisallowInterceptTouchEvent(!toMenu);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
