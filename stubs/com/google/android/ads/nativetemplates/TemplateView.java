// Stand-in for the native-ad template view of Google's native templates (com.google.android.ads.nativetemplates),
// which can't be had here. Ads are not rebuilt: a plain empty view (also inflated from layout XML) that takes
// the native ad and shows nothing.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout
{
    public TemplateView(Context context)
    {
        super(context);
    }

    /**
     * Reads no attributes in this stub, while the real TemplateView takes its template layout from
     * the XML attributes.
     */
    public TemplateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd ad)
    {
    }
}
