/*
 * A LinearLayout whose height follows its width, making it square.
 */
package com.elvitec.athan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearlLayoutSq extends LinearLayout {

    public LinearlLayoutSq(Context context) {
        super(context);
    }

    public LinearlLayoutSq(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinearlLayoutSq(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec gives the height the same size and mode as the
        // width, and the parent's height spec is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
