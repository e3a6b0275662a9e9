/*
 * Answers the Pullable questions for an ExpandableListView. Pulling down needs the flag set and
 * either no rows or the first row fully at the top. Pulling up needs no rows or the last row fully
 * inside the bottom edge, and the flag never affects it.
 */
package com.dorratro.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新、上拉加载的ExpandableListView。
 * 嵌在里面的MyViewPager被按住或拖动时调用setcanPullDown()，这时不能下拉；松手时调用setyescanPullDown()，又可以下拉。
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable {

    /**
     * True at start, so pulling down works until setcanPullDown is first called.
     */
    private boolean canPullDown = true;

    public PullableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 禁止下拉
     */
    public void setcanPullDown() {
        canPullDown = false;
    }

    /**
     * 允许下拉
     */
    public void setyescanPullDown() {
        canPullDown = true;
    }

    @Override
    public boolean canPullDown() {
        if (!canPullDown) {
            return false;
        }
        // 没有内容或第一项完整显示在顶部
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean canPullUp() {
        // 没有内容或最后一项完整显示在底部
        return getChildCount() == 0 || (getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight());
    }
}
