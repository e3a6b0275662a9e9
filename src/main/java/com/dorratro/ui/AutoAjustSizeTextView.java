/*
 * Fits the text to the view by changing its text size in pixels whenever the text or the view's
 * width changes. refitText starts from the last chosen size and grows it in steps of 3 px while a
 * StaticLayout of the text is shorter than the view. It then shrinks it in steps of 3 px until the
 * text fits the height and its first line fits the width, and keeps the result in
 * preferredTextSize for the next call.
 */
package com.dorratro.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * android的textview没有自适应的AutoAjustSize,需要写一个根据文字多少自适应大小的textview
 */
public class AutoAjustSizeTextView extends TextView {
    
    private float mSpacingMult = 1.0f; // 行间距扩大的倍数
    
    private float mSpacingAdd = 0.0f; // 行间距增加的值
    
    /**
     * Starts as the size set by XML or style; afterwards it holds the last fitted size, so each
     * refit begins from it.
     */
    private float preferredTextSize; // preferredTextSize 当前设置的字体大小

    public AutoAjustSizeTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        preferredTextSize = getTextSize();

    }

    public AutoAjustSizeTextView(Context context) {
        this(context, null);
    }

    public AutoAjustSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A separate TextPaint built from the view's paint, so trial sizes are set on it and not on
     * the paint used for drawing.
     */
    private TextPaint paintCopy = new TextPaint(getPaint());

    private void refitText(String text, int textWidth) {
        // textWidth is used only for this check, and the layouts below use getWidth(). A zero
        // width, as before the first layout, skips the refit.
        if (textWidth <= 0) {
            return;
        }
        if (text == null || text.length() == 0) {
            return;
        }
        paintCopy.setTextSize(preferredTextSize); // 先放大，再缩小迭代

        StaticLayout layout = new StaticLayout(text, paintCopy, getWidth(),
                Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
        while (layout.getHeight() < getHeight()) {
            preferredTextSize += 3; // 每次放大3
            paintCopy.setTextSize(preferredTextSize);
            layout = new StaticLayout(text, paintCopy, getWidth(),
                    Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd,
                    true);
        }

        // Example: the view is 100 px tall and text at 30 px needs 90 px. The first loop tries 33
        // and then 36; if 36 needs 108 px, this loop drops back to 33.
        while (layout.getHeight() > getHeight()
                || layout.getLineWidth(0) > getWidth()) {
            preferredTextSize -= 3; // 每次缩小3
            paintCopy.setTextSize(preferredTextSize);
            layout = new StaticLayout(text, paintCopy, getWidth(),
                    Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd,
                    true);

        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, preferredTextSize);

    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
            final int before, final int after) {
        // 文字发生变化，重设文字大小
        refitText(text.toString(), getWidth());

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
        // 控件宽度改变
        if (w != oldwidth) {
            refitText(getText().toString(), w);
        }
    }

}
