/*
 * Scroll view that stops its parent from intercepting touches while it can scroll, and lets the
 * parent take over only on a downward move once it is already at the top. Each move is compared
 * with the down position, not with the previous move.
 */
package com.dorratro.YsnowScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * SlidingMenu的第二页：自己滚动；已滚到顶部还继续下拉时，把手势交给SlidingMenu回到第一页
 */
public class YsonwScrollViewPageTwo extends ScrollView {

    private float mLastY;

    public YsonwScrollViewPageTwo(Context context, AttributeSet attrs) {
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
                // 下拉且已到顶部
                boolean toMenu = ev.getRawY() > mLastY && !canScrollVertically(-1);
                getParent().requestDisallowInterceptTouchEvent(!toMenu);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
