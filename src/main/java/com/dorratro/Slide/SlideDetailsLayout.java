/*
 * Stacks two full-size children and switches between them by scrolling this view group by one
 * height: scrollY 0 shows the first child, and scrollY equal to the height shows the second. Touch
 * interception uses checkDragging and canScrollAt to decide whether a vertical move belongs to a
 * child that can still scroll or starts a drag of the whole layout. onTouchEvent then follows the
 * finger and, on release, settles with smoothOpen or smoothClose. status, dragging and the
 * Scroller are shared by layout, touch handling and computeScroll, and onLayout uses them to keep
 * the second child in view after a size change.
 */
package com.dorratro.Slide;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 商品页：第一个子View是商品信息，第二个是详情，都和本布局一样大，详情排在商品信息下面。
 * 商品信息已滚到底部时继续上拉，拉过高度的五分之一或快速上滑松手即打开详情；
 * 详情已滚到顶部时继续下拉，同样收起详情。代码里用smoothOpen / smoothClose打开、收起。
 */
public class SlideDetailsLayout extends ViewGroup {

    private static final int CLOSE = 0;
    private static final int OPEN = 1;

    /**
     * Holds the target state rather than the current position: it is set before a settle animation
     * starts, so during the animation it already names where the layout will end.
     */
    private int status = CLOSE;
    /**
     * Runs the 300 ms settle animations, and computeScroll reads it on each frame.
     */
    private Scroller scroller;
    /**
     * Obtained on the first touch event and recycled on up or cancel, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;
    private int touchSlop;
    /**
     * 快速滑动的速度（像素/秒），1000dp/s
     */
    private int flingVelocity;
    /**
     * Down point recorded in onInterceptTouchEvent; checkDragging measures dx and dy from it.
     */
    private float downX;
    private float downY;
    /**
     * 开始拖动时手指的位置
     */
    private float startY;
    /**
     * True from the move that passes checkDragging until up or cancel; while it is set,
     * interception keeps the gesture and onLayout does not snap the scroll.
     */
    private boolean dragging;

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converts 1000 dp/s into px/s, e.g. density 2.0 gives 2000, which is compared with the
        // tracker's per-second velocity.
        flingVelocity = (int) (1000 * context.getResources().getDisplayMetrics().density);
    }

    public void smoothOpen(boolean smooth) {
        if (SlideDebug.DEBUG) {
            Log.v(SlideDebug.TAG, "open details, smooth: " + smooth);
        }
        // Set before scrolling so that onLayout and the next drag already use the new state while
        // the animation runs.
        status = OPEN;
        // If this runs before layout, getHeight() is 0, and onLayout later moves to the real
        // height once the Scroller has finished.
        scrollToY(getHeight(), smooth);
    }

    public void smoothClose(boolean smooth) {
        if (SlideDebug.DEBUG) {
            Log.v(SlideDebug.TAG, "close details, smooth: " + smooth);
        }
        status = CLOSE;
        scrollToY(0, smooth);
    }

    private void scrollToY(int y, boolean smooth) {
        if (smooth) {
            // Starts from the current offset, so a release in mid-drag continues from where the
            // finger stopped, e.g. scrollY 300 toward height 1000 scrolls by 700 over 300 ms.
            scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
            // The redraw calls computeScroll, which advances the animation one step.
            invalidate();
        } else {
            // Aborting first stops a running animation from overriding this jump on the next
            // computeScroll.
            scroller.abortAnimation();
            scrollTo(0, y);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation ends, which stops the invalidate
        // loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode is and gives every child exactly that size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // Reads children 0 and 1 directly, so the layout needs at least two children; the second
        // is placed one full height below the first.
        getChildAt(0).layout(0, 0, r - l, height);
        getChildAt(1).layout(0, height, r - l, height * 2);
        // 打开时高度变了（或还没排版时就打开了），仍停在详情
        if (status == OPEN && !dragging && scroller.isFinished()) {
            scrollTo(0, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new down also clears dragging, so state from the previous gesture cannot carry
                // over.
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragging(ev);
                break;
        }
        // Once this returns true, the child receives a cancel and the rest of the gesture goes to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Events arrive here directly when no child took the down; downX and downY were
                // still set because interception saw the down first.
                if (!dragging) {
                    checkDragging(ev);
                }
                if (dragging) {
                    // The offset is measured from the resting position of the current state, e.g.
                    // OPEN with height 1000 and the finger 200 px below startY gives y = 800.
                    int base = status == OPEN ? getHeight() : 0;
                    int y = (int) (base - (ev.getY() - startY));
                    // Clamped to 0..height so a drag never moves past either child.
                    scrollTo(0, Math.max(0, Math.min(getHeight(), y)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Units of 1000 give pixels per second to match flingVelocity; a negative
                    // value means an upward swipe.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    // One fifth of the height, e.g. 200 for a height of 1000.
                    int limit = getHeight() / 5;
                    if (status == CLOSE) {
                        // Opens when pulled up more than a fifth (e.g. scrollY 250 > 200) or flung
                        // upward faster than flingVelocity; otherwise it slides back closed.
                        if (getScrollY() > limit || velocity < -flingVelocity) {
                            smoothOpen(true);
                        } else {
                            smoothClose(true);
                        }
                    } else {
                        // From OPEN the distance pulled down is height minus scrollY, e.g. scrollY
                        // 700 gives 300 > 200, so it closes.
                        if (getHeight() - getScrollY() > limit || velocity > flingVelocity) {
                            smoothClose(true);
                        } else {
                            smoothOpen(true);
                        }
                    }
                }
                dragging = false;
                // Recycled and nulled so the next gesture obtains a fresh tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Consuming every event keeps this layout receiving the rest of a gesture whose down
        // reached it.
        return true;
    }

    /**
     * 竖直移动超过touchSlop时：关闭状态上拉且商品信息不能再往下滚，或打开状态下拉且详情不能再往上滚，就开始拖动
     */
    private void checkDragging(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Moves within touchSlop, or more horizontal than vertical, are left to the children.
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(dx)) {
            return;
        }
        View child;
        int direction;
        // dy < 0 is an upward swipe, so the first child is asked whether it can still scroll
        // toward its bottom (direction 1).
        if (status == CLOSE && dy < 0) {
            child = getChildAt(0);
            direction = 1;
        } else if (status == OPEN && dy > 0) {
            child = getChildAt(1);
            direction = -1;
        } else {
            return;
        }
        // Adding this layout's scroll maps the event into child coordinates, so the hit test also
        // works while the second child is on screen.
        if (canScrollAt(child, direction, ev.getX() + getScrollX() - child.getLeft(),
                ev.getY() + getScrollY() - child.getTop())) {
            // A child that can still scroll keeps the gesture, so dragging starts only at its
            // edge.
            return;
        }
        if (SlideDebug.DEBUG) {
            Log.v(SlideDebug.TAG, "start dragging, status: " + status);
        }
        dragging = true;
        // The drag is measured from here rather than from downY, so the slop distance does not
        // show up as a jump.
        startY = ev.getY();
        // Stops a settle animation so the finger takes over from the current position.
        scroller.abortAnimation();
    }

    /**
     * v或它里面手指下的某个View还能往direction方向滚动；x、y是相对v的坐标
     */
    private static boolean canScrollAt(View v, int direction, float x, float y) {
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Walks children from last to first and descends only into visible ones that lie under
            // the point.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Maps the point into the child's space, including the group's own scroll.
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
                        && cy < child.getHeight() && canScrollAt(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }
}
