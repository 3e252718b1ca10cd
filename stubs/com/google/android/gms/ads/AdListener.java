// Stand-in for Google Mobile Ads' AdListener (pre-v20 API: onAdFailedToLoad(int), onAdLeftApplication).
// Ads are not rebuilt: the stand-in ads call these on the main looper.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdLeftApplication()
    {
    }

    public void onAdClosed()
    {
    }
}
