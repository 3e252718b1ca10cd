// Stand-in for Google Mobile Ads' NativeAdOptions (pre-v20 API). Ads are not rebuilt.
package com.google.android.gms.ads.formats;

public class NativeAdOptions
{
    public static class Builder
    {
        public NativeAdOptions build()
        {
            return new NativeAdOptions();
        }
    }
}
