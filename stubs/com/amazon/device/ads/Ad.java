// Stand-in for Amazon Mobile Ads' Ad (com.amazon.device.ads), which can't be had here. Ads are not rebuilt.
package com.amazon.device.ads;

public interface Ad
{
}
