package com.elvitec.athan.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pager built in code whose height follows its pages: unless its parent fixes the height, it is as
 * tall as the tallest page it holds (the current one and its neighbours).
 */
public class WrappingViewPager extends ViewPager {

    public WrappingViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass adds the pages; the second takes the height they need.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, wrap(this, widthMeasureSpec, heightMeasureSpec));
    }

    static int wrap(ViewPager pager, int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) return heightMeasureSpec;
        int height = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        return MeasureSpec.makeMeasureSpec(height + pager.getPaddingTop() + pager.getPaddingBottom(), MeasureSpec.EXACTLY);
    }
}
