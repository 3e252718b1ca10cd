// Stand-in for Google Mobile Ads' native AdLoader (pre-v20 API, UnifiedNativeAd). Ads are not rebuilt:
// loading hands the app an empty native ad on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader
{
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener)
    {
        this.nativeListener = nativeListener;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (nativeListener != null) nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd() {});
            }
        });
    }

    public static class Builder
    {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

        /**
         * The context and ad unit id are dropped in this stub; the real builder uses them to
         * request ads for that unit.
         */
        public Builder(Context context, String adUnitId)
        {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener)
        {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener)
        {
            // Loading never fails here, so the failure listener is never called.
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options)
        {
            return this;
        }

        public AdLoader build()
        {
            return new AdLoader(nativeListener);
        }
    }
}
