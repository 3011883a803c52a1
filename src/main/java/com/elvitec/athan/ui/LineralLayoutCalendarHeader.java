package com.elvitec.athan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose height spec is derived from its width spec.
 */
public class LineralLayoutCalendarHeader extends LinearLayout {

    public LineralLayoutCalendarHeader(Context context) {
        super(context);
    }

    public LineralLayoutCalendarHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LineralLayoutCalendarHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The height spec is the width spec with its size divided by 7, one seventh of the width. The parent's
     * height spec is ignored.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 7, MeasureSpec.getMode(widthMeasureSpec)));
    }

}
