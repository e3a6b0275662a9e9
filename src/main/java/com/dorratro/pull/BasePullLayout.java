/*
 * Turns vertical drags on its single Pullable child into pull-to-refresh and load-more gestures.
 * dispatchTouchEvent tracks each gesture, cancels the child's touch once the child allows the
 * direction, then drives pullY; onLayout shifts the child by pullY with header and footer texts
 * glued above and below. A release past headHeight changes state, snaps open and calls the
 * subclass hook, and a finish call resets everything one second later.
 */
package com.dorratro.pull;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局，PullToRefreshLayout、PullToRefreshBannerLayout、PullToRefreshNoMoreLayout共用。
 * XML里唯一的子View是内容，须实现Pullable；头部和尾部的提示文字由代码加在内容的上面和下面。
 * 内容可下拉时下拉超过头部高度松手即刷新，可上拉时上拉超过尾部高度松手即加载更多，都交给子类的监听器；
 * 监听器做完后调用refreshFinish / loadmoreFinish（SUCCEED或FAIL），显示结果一秒后收回。
 */
public abstract class BasePullLayout extends RelativeLayout {

    /**
     * Any value other than SUCCEED passed to the finish methods shows the failure text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * A pull can only start in INIT; state leaves INIT on a triggering release and returns one
     * second after a finish call.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    private int state = INIT;
    private View pullableView;
    private TextView headView;
    private TextView loadmoreView;
    /**
     * 头部、尾部的高度，也是松手后触发的距离
     */
    private int headHeight;
    /**
     * 拉开的距离：下拉为正，上拉为负
     */
    private float pullY;
    private float lastY;
    /**
     * 这次手势是否已当作拉动处理（内容已收到取消）
     */
    private boolean pulling;
    /**
     * 这次拉动是下拉（true）还是上拉
     */
    private boolean pullDown;
    /**
     * The single running snap animation; it is cancelled before a new one starts or a new pull
     * begins, so only one writes pullY.
     */
    private ValueAnimator animator;

    public BasePullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp in pixels; at density 3 this is 144 px.
        headHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        headView = new TextView(context);
        headView.setGravity(Gravity.CENTER);
        headView.setText("下拉刷新");
        loadmoreView = new TextView(context);
        loadmoreView.setGravity(Gravity.CENTER);
        loadmoreView.setText("上拉加载更多");
    }

    protected abstract void onPullRefresh();

    protected abstract void onPullLoadMore();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML child must come first and implement Pullable, or the cast on the first move
        // throws ClassCastException.
        pullableView = getChildAt(0);
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight));
        addView(loadmoreView, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out only these three children, ignoring RelativeLayout rules. Example: height 1000,
        // pullY 60, headHeight 144 puts content at 60..1060, header at -84..60 and footer at
        // 1060..1204.
        int y = (int) pullY;
        int height = b - t;
        pullableView.layout(0, y, r - l, y + height);
        headView.layout(0, y - headHeight, r - l, y);
        loadmoreView.layout(0, y + height, r - l, y + height + headHeight);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 拉开的距离是手指移动距离的一半
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if (!pulling) {
                    Pullable pullable = (Pullable) pullableView;
                    boolean down = dy > 0 && pullable.canPullDown();
                    boolean up = dy < 0 && pullable.canPullUp();
                    // Not yet pulling: the event goes to the child unless state is INIT and the
                    // child allows this direction.
                    if ((state != INIT) || !(down || up)) {
                        break;
                    }
                    pulling = true;
                    pullDown = down;
                    if (animator != null) {
                        animator.cancel();
                    }
                    // Sending ACTION_CANCEL ends the child's own handling of this gesture; later
                    // moves return true without reaching it.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    pullY = dy;
                } else if (pullDown) {
                    // Clamped at 0, so reversing direction collapses the pull but cannot flip it
                    // into the other one.
                    pullY = Math.max(0, pullY + dy);
                } else {
                    pullY = Math.min(0, pullY + dy);
                }
                if (pullDown) {
                    // Example with headHeight 144: pullY 150 shows the release text, 100 the pull
                    // text.
                    headView.setText(pullY >= headHeight ? "释放立即刷新" : "下拉刷新");
                } else {
                    loadmoreView.setText(-pullY >= headHeight ? "释放立即加载" : "上拉加载更多");
                }
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    break;
                }
                pulling = false;
                // Snaps to exactly headHeight so the text stays fully shown while the hook runs; a
                // shorter pull springs back with no callback.
                if (pullY >= headHeight) {
                    state = REFRESHING;
                    headView.setText("正在刷新...");
                    moveTo(headHeight);
                    onPullRefresh();
                } else if (-pullY >= headHeight) {
                    state = LOADING;
                    loadmoreView.setText("正在加载...");
                    moveTo(-headHeight);
                    onPullLoadMore();
                } else {
                    moveTo(0);
                }
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 刷新完毕，refreshResult为SUCCEED或FAIL
     */
    public void refreshFinish(int refreshResult) {
        headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        finish();
    }

    /**
     * 加载完毕，refreshResult为SUCCEED或FAIL
     */
    public void loadmoreFinish(int refreshResult) {
        loadmoreView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        finish();
    }

    /**
     * DONE blocks new pulls while the result text shows; the posted reset runs on the UI thread
     * after 1000 ms.
     */
    private void finish() {
        state = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                headView.setText("下拉刷新");
                loadmoreView.setText("上拉加载更多");
                state = INIT;
                moveTo(0);
            }
        }, 1000);
    }

    private void moveTo(float y) {
        if (animator != null) {
            animator.cancel();
        }
        // Animates from the current pullY over the default duration, laying out again every frame.
        animator = ValueAnimator.ofFloat(pullY, y);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pullY = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.start();
    }
}
