// Stand-in for Amazon Mobile Ads' AdRegistration (com.amazon.device.ads). Ads are not rebuilt: there is no
// ad network to register with.
package com.amazon.device.ads;

public class AdRegistration
{
    public static void enableLogging(boolean enable)
    {
    }

    public static void enableTesting(boolean enable)
    {
    }

    public static void setAppKey(String appKey)
    {
    }
}
