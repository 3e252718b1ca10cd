// Stand-in for Amazon Mobile Ads' banner AdLayout (com.amazon.device.ads). Ads are not rebuilt: a plain empty
// view that shows nothing; loading reports onAdLoaded on the main looper.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad
{
    private DefaultAdListener listener;

    public AdLayout(Activity activity, AdSize size)
    {
        super(activity);
    }

    public void setListener(DefaultAdListener adListener)
    {
        listener = adListener;
    }

    /**
     * Does nothing in this stub; in the Amazon SDK, auto-show makes a banner appear as soon as it
     * loads, with no showAd call.
     */
    public void enableAutoShow()
    {
    }

    public boolean loadAd()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null) listener.onAdLoaded(AdLayout.this, new AdProperties());
            }
        });
        return true;
    }

    public boolean showAd()
    {
        return true;
    }

    public void destroy()
    {
    }
}
