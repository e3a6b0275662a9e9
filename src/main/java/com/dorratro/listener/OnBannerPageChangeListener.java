/*
 * Keeps a row of dot views in step with a ViewPager. On each page selection, the previously
 * focused dot gets the normal drawable and the new page's dot gets the focused one. It also
 * records in state whether the user is dragging.
 */
package com.dorratro.listener;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.XSF.quwan.R;

import java.util.List;

public class OnBannerPageChangeListener implements ViewPager.OnPageChangeListener {
    private List<View> dots;
    /**
     * Index of the focused dot; it starts at 0, so dot 0 is the one reset on the first selection.
     */
    private int oldPosition = 0;
    private ViewPager viewPager;
    private int currentItem = 0;
    private boolean state = true;

    public OnBannerPageChangeListener(int currentItem, List<View> dots, boolean state, ViewPager viewPager) {
        this.currentItem = currentItem;
        this.dots = dots;
        this.state = state;
        this.viewPager =viewPager;
    }

    @Override
    public void onPageSelected(int position) { // 当某页被选中的时候调用

        this.currentItem = position;
        // dots needs a view for every page position, or get throws. Example: moving from page 0 to
        // page 2 resets dot 0, focuses dot 2 and sets oldPosition to 2.
        dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
        // 添加的自定义的View(代表一个点)
        dots.get(position).setBackgroundResource(R.drawable.dot_focused);
        oldPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int scrollState) {
        // state becomes false while dragging and true once the pager settles; the idle state
        // leaves it unchanged.
        if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
            // 表示手指按下状态
            state = false;

        }
        if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
            // 表示手指释放状态
            state = true;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
