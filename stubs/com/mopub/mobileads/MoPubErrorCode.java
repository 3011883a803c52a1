// Stands in for MoPub's com.mopub.mobileads.MoPubErrorCode: the one failure the stand-in reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
