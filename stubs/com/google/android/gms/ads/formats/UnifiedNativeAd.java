// Stand-in for Google Mobile Ads' UnifiedNativeAd (pre-v20 API). Ads are not rebuilt: the ad is empty.
package com.google.android.gms.ads.formats;

/**
 * Declares no getters in this stub; the real class exposes the ad's headline, body and images.
 */
public abstract class UnifiedNativeAd
{
    public interface OnUnifiedNativeAdLoadedListener
    {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
