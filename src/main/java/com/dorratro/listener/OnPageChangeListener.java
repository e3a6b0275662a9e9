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
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        Message msg=new Message();
        msg.arg1=arg0;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onPageSelected(int arg0) {

    }

}
