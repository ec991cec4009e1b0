/*
 * Supplies the given layout resource id to the ad adapter's layout context. bind() is empty, so
 * nothing is filled into the inflated native ad view here.
 */
package lib;

import com.clockbyte.admobadapter.NativeAdLayoutContext;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;

public class NativeAdsContext extends NativeAdLayoutContext {

    int layout;
    public NativeAdsContext(int layout) {
        super();
        this.layout=layout;
        this.setAdLayoutId(layout);
    }

    @Override
    public void bind(NativeAdView nativeAdView, NativeAd nativeAd) {
    }
}
