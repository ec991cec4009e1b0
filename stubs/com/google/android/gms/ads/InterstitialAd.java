/* Stand-in for the ad service (not served here): no ad network is reachable, so no ad ever fills. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * This is fixed at false here, while the SDK's turns true after loading.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
