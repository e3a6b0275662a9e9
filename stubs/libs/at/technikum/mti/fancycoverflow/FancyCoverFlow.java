// Stand-in for the FancyCoverFlow library, written from its callers in this app: a horizontal gallery of the
// adapter's cover-flow items with selection and item clicks (hands on to android.widget.Gallery); items
// shrink with their distance from the centre.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {

    public FancyCoverFlow(Context context) {
        this(context, null);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float centre = getWidth() / 2f;
        float offset = Math.abs(child.getLeft() + child.getWidth() / 2f - centre) / Math.max(1f, centre);
        float scale = 1f - 0.25f * Math.min(1f, offset);
        super.getChildStaticTransformation(child, t); // the gallery's alpha of unselected items
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        return true;
    }

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int w, int h) {
            super(w, h);
        }
    }
}
