// Stand-in for Amazon Mobile Ads' InterstitialAd (com.amazon.device.ads). Ads are not rebuilt: loading reports
// onAdLoaded; showing a loaded ad reports onAdDismissed (closed) at once, both on the main looper.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
    private DefaultAdListener listener;
    private boolean loaded;

    public InterstitialAd(Activity activity)
    {
    }

    public void setListener(DefaultAdListener adListener)
    {
        listener = adListener;
    }

    public boolean loadAd()
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                loaded = true;
                if (listener != null) listener.onAdLoaded(InterstitialAd.this, new AdProperties());
            }
        });
        return true;
    }

    public boolean showAd()
    {
        if (!loaded) return false;
        loaded = false;
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null) listener.onAdDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    private static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
