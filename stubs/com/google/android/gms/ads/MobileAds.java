/* Stand-in for the ad service (not served here): no ad network is reachable, so no ad ever fills. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
