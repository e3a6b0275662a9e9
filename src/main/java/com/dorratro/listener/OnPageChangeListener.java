/*
 * Forwards each scroll callback of a ViewPager to a handler as a message whose arg1 is the current
 * position; selection and scroll-state changes send nothing.
 */
package com.dorratro.listener;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

/**
 * 监听Viewpager滑动
 * 
 */
public class OnPageChangeListener implements ViewPager.OnPageChangeListener {
  
    private Handler mHandler;

    public OnPageChangeListener(Handler mHandler) {
        super();
        this.mHandler = mHandler;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // what stays 0, so receivers can tell these messages apart only by arg1. One message is
        // sent per onPageScrolled call, which can be many per swipe.
        Message msg=new Message();
        msg.arg1=position;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onPageSelected(int position) {

    }

}
