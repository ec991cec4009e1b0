/* Stand-in for the ad service (not served here): no ad network is reachable, so no ad ever fills. */
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
