/* Stand-in for the ad service (not served here): no ad network is reachable, so no ad ever fills. */
package com.clockbyte.admobadapter;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;

public abstract class NativeAdLayoutContext {
    private int adLayoutId;

    /**
     * The id is only stored here; the library inflates this layout for each ad.
     */
    public void setAdLayoutId(int adLayoutId) {
        this.adLayoutId = adLayoutId;
    }

    public abstract void bind(NativeAdView nativeAdView, NativeAd nativeAd);
}
