// Stand-in for Amazon Mobile Ads' AdError (com.amazon.device.ads). Ads are not rebuilt: the stand-in ads
// never fail, so nothing creates one here.
package com.amazon.device.ads;

public class AdError
{
    public enum ErrorCode
    {
        NO_FILL
    }

    private ErrorCode code;

    public ErrorCode getCode()
    {
        return code;
    }
}
