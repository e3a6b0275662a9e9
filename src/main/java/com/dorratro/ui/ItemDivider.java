/*
 * Spaces and draws dividers between RecyclerView items with the theme's listDivider drawable.
 * getItemOffsets reserves size pixels after each item: to its right for
 * LinearLayoutManager.HORIZONTAL, below it for any other value. onDraw paints the drawable into
 * that gap for each child currently attached. The orientation is taken from the constructor, not
 * from the layout manager, so it has to match the list's own.
 */
package com.dorratro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView的分割线：用主题的listDivider，横向列表画在每项右边，纵向列表画在每项下边
 */
public class ItemDivider extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int orientation;
    /**
     * 线的粗细（像素），取listDivider的高度，至少1
     */
    private int size;

    public ItemDivider(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        // When the theme has no divider, size is 0, so no gap is reserved and onDraw returns at
        // once; a drawable reporting height 0 or -1 still gets one pixel.
        size = divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, size, 0);
        } else {
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // The margin is added because the reserved gap lies beyond the item's margin, so
                // the line starts where the gap begins.
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, child.getTop(), left + size, child.getBottom());
            } else {
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(child.getLeft(), top, child.getRight(), top + size);
            }
            divider.draw(c);
        }
    }
}
