// Stands in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAd (never delivered).
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * This stub lacks destroy, which the Mobile Ads class declares.
 */
public abstract class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();

    public abstract List<NativeAd.Image> getImages();

    public abstract NativeAd.Image getLogo();
}
