package com.elvitec.athan.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pager of cards, built in code: with the animation on, the pages beside the current one are drawn
 * smaller and fainter, so the current card stands out between the edges of its neighbours.
 */
public class KKViewPager extends ViewPager {

    public KKViewPager(Context context) {
        super(context);
    }

    public void setAnimationEnabled(boolean enable) {
        setPageTransformer(false, enable ? CARDS : null);
        // Taking the transformer away leaves the pages as it last drew them, so they are set
        // back to full size and opacity.
        if (!enable)
            for (int i = 0; i < getChildCount(); i++)
                CARDS.transformPage(getChildAt(i), 0);
    }

    /**
     * A page one page away from the centre is drawn at 85% of its size and 60% opacity.
     */
    static final PageTransformer CARDS = new PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            float away = Math.min(1f, Math.abs(position));
            page.setScaleX(1f - 0.15f * away);
            page.setScaleY(1f - 0.15f * away);
            page.setAlpha(1f - 0.4f * away);
        }
    };
}
