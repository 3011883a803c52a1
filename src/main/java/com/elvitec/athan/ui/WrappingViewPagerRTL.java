package com.elvitec.athan.ui;

import android.content.Context;

/**
 * WrappingViewPager for right-to-left layouts: the pages run from right to left, as
 * CustomViewPagerRTL does it.
 */
public class WrappingViewPagerRTL extends CustomViewPagerRTL {

    public WrappingViewPagerRTL(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass adds the pages; the second takes the height they need.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, WrappingViewPager.wrap(this, widthMeasureSpec, heightMeasureSpec));
    }
}
