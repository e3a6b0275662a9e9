/*
 * ViewPager that reports touches to the PullableExpandableListView it sits in. It calls
 * setcanPullDown on each down and move event and setyescanPullDown when the finger lifts, then
 * handles the touch as usual.
 */
package com.dorratro.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dorratro.pull.PullableExpandableListView;

public class MyViewPager extends ViewPager{
    boolean flag=true;
    private PullableExpandableListView parent;

    public MyViewPager(Context context) {
        super(context);
    }
    public MyViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    /**
     * Must be called before any touch reaches the pager, since onTouchEvent calls parent without a
     * null check.
     */
    public void setNestParent(PullableExpandableListView parent){
        this.parent=parent;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            parent.setcanPullDown();
        }
        if(event.getAction()==MotionEvent.ACTION_MOVE){
            parent.setcanPullDown();
        }
        if(event.getAction()==MotionEvent.ACTION_UP){
            parent.setyescanPullDown();
        }
        return super.onTouchEvent(event);
    }
}
