package com.elvitec.athan.ui;

import android.content.Context;

/**
 * KKViewPager for right-to-left layouts: the pages run from right to left, as CustomViewPagerRTL
 * does it.
 */
public class KKViewPagerRTL extends CustomViewPagerRTL {

    public KKViewPagerRTL(Context context) {
        super(context);
    }

    public void setAnimationEnabled(boolean enable) {
        setPageTransformer(false, enable ? KKViewPager.CARDS : null);
        // Taking the transformer away leaves the pages as it last drew them, so they are set
        // back to full size and opacity.
        if (!enable)
            for (int i = 0; i < getChildCount(); i++)
                KKViewPager.CARDS.transformPage(getChildAt(i), 0);
    }
}
