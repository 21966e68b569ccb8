// Stand-in for the ad service's MobileAds, which is not served here: it holds only what
// FullscreenActivity calls, and initialising contacts no ad server.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * The body is empty, so the application id is ignored, unlike the real call, which starts the
     * Mobile Ads SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
