// Stand-in for Google Mobile Ads' RewardedVideoAd (pre-v20 API): only named as a field's type. Ads are not rebuilt.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd
{
}
