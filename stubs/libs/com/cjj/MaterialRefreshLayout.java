// Stand-in for the cjj MaterialRefreshLayout library, written from its callers in this app:
// a FrameLayout around one content view (its first child). Pulling down while the content is at its
// top calls onRefresh; pulling up while it is at its end calls onRefreshLoadMore (only with
// setLoadMore(true)). A spinner shows until finishRefresh/finishRefreshLoadMore, which call onfinish.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean isOverLay;
    private boolean refreshing, loadingMore;
    private ProgressBar headSpinner, footSpinner;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    private final int trigger;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (80 * getResources().getDisplayMetrics().density); // pull this far to refresh
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /** true: the spinner is drawn over the content, which stays put while pulled. */
    public void setIsOverLay(boolean isOverLay) {
        this.isOverLay = isOverLay;
    }

    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            headSpinner.setVisibility(GONE);
            finished();
        }
    }

    public void finishRefreshLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footSpinner.setVisibility(GONE);
            finished();
        }
    }

    private void finished() {
        content().setTranslationY(0);
        if (listener != null) {
            listener.onfinish();
        }
    }

    private View content() {
        return getChildAt(0);
    }

    /** Pull direction the content allows now: 1 down (at its top), -1 up (at its end), 0 none. */
    private int pull(float dy) {
        View content = content();
        if (content == null || refreshing || loadingMore) {
            return 0;
        }
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -touchSlop && loadMore && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = pull(ev.getY() - downY) != 0;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isOverLay && pull(dy) != 0) {
                    content().setTranslationY(Math.max(-trigger, Math.min(trigger, dy / 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = pull(dy);
                content().setTranslationY(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= trigger) {
                    if (direction > 0) {
                        refreshing = true;
                        headSpinner = show(headSpinner, Gravity.TOP);
                        if (listener != null) {
                            listener.onRefresh(this);
                        }
                    } else if (direction < 0) {
                        loadingMore = true;
                        footSpinner = show(footSpinner, Gravity.BOTTOM);
                        if (listener != null) {
                            listener.onRefreshLoadMore(this);
                        }
                    }
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private ProgressBar show(ProgressBar spinner, int gravity) {
        if (spinner == null) {
            // The spinner is a plain platform ProgressBar added as another child at the top or
            // bottom, where the library draws its own material circle progress in a header (with a
            // wave when that is on).
            spinner = new ProgressBar(getContext());
            addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    gravity | Gravity.CENTER_HORIZONTAL));
        }
        spinner.setVisibility(VISIBLE);
        return spinner;
    }
}
