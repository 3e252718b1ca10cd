// Stand-in for Amazon Mobile Ads' AdSize (com.amazon.device.ads). Ads are not rebuilt.
package com.amazon.device.ads;

public class AdSize
{
    public static final AdSize SIZE_AUTO_NO_SCALE = new AdSize();

    private AdSize()
    {
    }
}
