// Stand-in for Google Mobile Ads' AdSize (pre-v20 API). Ads are not rebuilt.
package com.google.android.gms.ads;

public class AdSize
{
    public static final AdSize BANNER = new AdSize();

    private AdSize()
    {
    }
}
