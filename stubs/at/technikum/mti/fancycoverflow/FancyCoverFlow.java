// Stands in for FancyCoverFlow (at.technikum.mti.fancycoverflow.FancyCoverFlow): a Gallery whose
// items shrink with their distance from the centre, so the selected one stands out.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {

    /** How much smaller an item one item-width away from the centre is drawn. */
    private static final float SCALE_DOWN = 0.2f;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        super.getChildStaticTransformation(child, t);
        int width = child.getWidth();
        if (width > 0) {
            float offset = Math.abs(child.getLeft() + width / 2f - getWidth() / 2f) / width;
            float scale = 1f - SCALE_DOWN * Math.min(1f, offset);
            t.getMatrix().setScale(scale, scale, width / 2f, child.getHeight() / 2f);
        }
        return true;
    }

    public static class LayoutParams extends Gallery.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
