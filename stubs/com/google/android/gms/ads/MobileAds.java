// Stand-in for Google Mobile Ads (com.google.android.gms.ads, the pre-v20 API), which can't be had here.
// Ads are not rebuilt: this only lets the app's ad code run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
    public static void initialize(Context context, String appId)
    {
        // No ad network to join.
    }

    public static void setRequestConfiguration(RequestConfiguration configuration)
    {
        // Test devices mean nothing when no ads are requested.
    }
}
