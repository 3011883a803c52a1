package com.elvitec.athan.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager of the main screens, built in code.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }
}
