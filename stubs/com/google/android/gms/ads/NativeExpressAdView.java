// Stands in for Google Mobile Ads' com.google.android.gms.ads.NativeExpressAdView: a plain, empty
// view that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad is served; the view stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
