/*
 * Vertical ScrollView that snaps between two stacked pages. On its first measure it sizes both
 * pages to the screen height minus 67dp. Dragging is left to ScrollView; on finger-up it
 * smooth-scrolls to 0 (page one) or to mScreenHeight (page two), depending on whether the drag
 * passed a fifth of the screen height. The ispageOne flag holds the current page and is shared by
 * the touch handler with openMenu, closeMenu and toggleMenu, which only scroll when the requested
 * page differs.
 */
package com.dorratro.YsnowScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SlidingMenu extends ScrollView

{

	private SlidingMenu slidingMenu;
	/**
	 * 屏幕高度
	 */
	private int mScreenHeight;

	private boolean isSetted = false;
	/**
	 * 页面高度需减去的像素值
	 */
	private int dp;

	private YsnowScrollViewPageOne wrapperMenu;

	private YsonwScrollViewPageTwo wrapperContent;
	/**
	 * 是否处于第一页
	 */
	private boolean ispageOne = true;

	/**
	 * Scroll的参数
	 */
	private int mLastX;
	private int mLastY;
	
	public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;
		dp = SlidingMenu.dip2px(context, 67f);

	}

	public SlidingMenu(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		dp = dip2px(context, 67f);
	}

	public SlidingMenu(Context context)
	{
		this(context, null);
		dp = dip2px(context, 67f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Runs once and expects child 0 to be a LinearLayout whose first two children are the two
		// page views; otherwise the casts throw.
		if (!isSetted)
		{
			LinearLayout wrapper = (LinearLayout) this.getChildAt(0);
			wrapperMenu = (YsnowScrollViewPageOne) wrapper.getChildAt(0);
			wrapperContent = (YsonwScrollViewPageTwo) wrapper.getChildAt(1);


			wrapperMenu.getLayoutParams().height = mScreenHeight -dp ;
			wrapperContent.getLayoutParams().height = mScreenHeight - dp;

			isSetted = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (changed)
		{

			this.scrollTo(0, 0);
		}
	}

	public static int dip2px(Context context, float dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;

		// Rounds to the nearest pixel: at density 2.0, 67dp gives 67*2+0.5 = 134.5, which is cast
		// to 134.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		int action = ev.getAction();
		switch (action)
		{
		case MotionEvent.ACTION_UP:

			int scrollY = getScrollY();

			// Snap threshold, for example 384 px on a 1920 px screen: on page one, a scroll of 384
			// or less snaps back.
			int creteria = mScreenHeight / 5;

			// 当前在第一页
			if (ispageOne) 

			{
				// 没过界限，回到第一页
				if (scrollY <= creteria)
				{
					this.smoothScrollTo(0, 0);

				} else

				{
					this.smoothScrollTo(0, mScreenHeight);
	
					setFocusable(false);
					ispageOne = false;

				}

			}

			// 当前在第二页
			else 

			{
				// Distance still left to page two's offset; in the same example, 384 or more means
				// the drag went back far enough to return to page one.
				int scrollpadding = mScreenHeight - scrollY;

				if (scrollpadding >= creteria)
				{

					this.smoothScrollTo(0, 0);
					ispageOne = true;
				} else
				{

					this.smoothScrollTo(0, mScreenHeight);
				
					
				}

			}

			// Consumes the up event without calling super, so ScrollView's own up handling,
			// including fling, does not run.
			return true;

		}

		return super.onTouchEvent(ev);

	}
	public void closeMenu()
	{
		
		if (!( ispageOne))
		{
			
			this.smoothScrollTo(0, 0);
			
			ispageOne = true;
			
			
			
		}
		
	}
	public void openMenu()
	{
		
		if ((ispageOne))
		{
			this.smoothScrollTo(0, mScreenHeight);
			ispageOne = false;
			
			
			
		}
		
	}
	public void  toggleMenu()
	{
		

		if ((ispageOne))
		{
			openMenu();
			
			
			
		}else
		{
			closeMenu();
			
		}

		
		
	}

}
