// Stands in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAdView.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    private View iconView;
    private View priceView;
    private View starRatingView;
    private View storeView;
    private MediaView mediaView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getIconView() {
        return iconView;
    }

    /**
     * These setters only store the view. The Mobile Ads class also registers each asset view with
     * the ad to track clicks.
     */
    public void setIconView(View view) {
        iconView = view;
    }

    public View getPriceView() {
        return priceView;
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public View getStoreView() {
        return storeView;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }
}
