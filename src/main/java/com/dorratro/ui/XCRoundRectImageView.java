/*
 * Clips the image to a rounded rectangle covering the whole view, rebuilding the path from the
 * current size on each draw.
 */
package com.dorratro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 圆角矩形的ImageView：图片只画在圆角矩形内
 */
public class XCRoundRectImageView extends ImageView {

    private Path path = new Path();
    private RectF rect = new RectF();
    /**
     * 圆角半径（像素），8dp
     */
    private float radius;

    public XCRoundRectImageView(Context context) {
        super(context);
        // 8 × density turns 8dp into pixels, e.g. 16 at density 2.0. This is the only constructor,
        // and layout inflation needs a (Context, AttributeSet) one, so the view is made in code.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
