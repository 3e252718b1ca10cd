// Stand-in for Google Mobile Ads' InterstitialAd (pre-v20 API). Ads are not rebuilt: loading reports
// onAdLoaded; showing a loaded ad reports onAdOpened and then onAdClosed at once, all on the main looper,
// so the app's flows that wait for an ad go on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener adListener)
    {
        listener = adListener;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Loads whether or not an ad unit id was set, whereas the real InterstitialAd throws
     * IllegalStateException without one.
     */
    public void loadAd(AdRequest request)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public void show()
    {
        if (!loaded) return;
        loaded = false;
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener == null) return;
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }

    private static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
