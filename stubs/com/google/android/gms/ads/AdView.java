// Stands in for Google Mobile Ads' banner com.google.android.gms.ads.AdView: a plain, empty view
// that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is served; the view stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
