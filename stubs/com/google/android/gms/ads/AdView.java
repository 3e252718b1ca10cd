// Stand-in for Google Mobile Ads' banner AdView (pre-v20 API). Ads are not rebuilt: a plain empty view that
// shows nothing; loading reports onAdLoaded on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private AdListener listener;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdSize(AdSize size)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener adListener)
    {
        listener = adListener;
    }

    /**
     * Loads without checking that a size and an ad unit id were set, whereas the real AdView
     * throws IllegalStateException.
     */
    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    public void destroy()
    {
    }
}
