// Stand-in for Google Play services, which are not on these machines; see the class comment.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' MobileAds: there is no ad service here, so starting the SDK has
 * nothing to set up.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Both arguments are ignored and nothing starts, unlike Google Mobile Ads, where this call
     * starts the SDK.
     */
    public static void initialize(Context context, String applicationId) {
        // No ad service to reach: ads show nothing in this build.
    }
}
