/* Stand-in for the ad service (not served here): no ad network is reachable, so no ad ever fills. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is empty here, while the SDK fetches a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
