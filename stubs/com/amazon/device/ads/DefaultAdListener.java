// Stand-in for Amazon Mobile Ads' DefaultAdListener (com.amazon.device.ads). Ads are not rebuilt: the
// stand-in ads call these on the main looper.
package com.amazon.device.ads;

public class DefaultAdListener
{
    public void onAdLoaded(Ad ad, AdProperties adProperties)
    {
    }

    public void onAdFailedToLoad(Ad ad, AdError error)
    {
    }

    public void onAdExpanded(Ad ad)
    {
    }

    public void onAdCollapsed(Ad ad)
    {
    }

    public void onAdDismissed(Ad ad)
    {
    }
}
