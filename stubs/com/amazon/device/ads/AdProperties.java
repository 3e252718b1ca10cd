// Stand-in for Amazon Mobile Ads' AdProperties (com.amazon.device.ads). Ads are not rebuilt: it carries nothing.
package com.amazon.device.ads;

public class AdProperties
{
    AdProperties()
    {
    }
}
