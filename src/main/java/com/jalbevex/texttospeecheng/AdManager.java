/*
 * Wraps the Mobile Ads SDK for one TextStore activity: a banner placed in a given container, a
 * reusable interstitial, and a quit dialog that carries a native ad. A debug flag fixed at
 * construction picks between ad unit IDs read from string resources and fixed literal IDs, and
 * decides whether requests add the test device id. Callers set the public FileUtils.Request hooks,
 * and the interstitial listener invokes them as an ad fails, opens or closes. The banner methods
 * act only after loadBanner, and showInterstitial can display an ad only after loadInterstitial
 * has created one. The interstitial requests a new ad after each open and each close, so a later
 * show may find one ready.
 */
package com.jalbevex.texttospeecheng;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Arrays;
import java.util.List;

public class AdManager {
    public RewardedVideoAd rewardedVideoAd;
    /**
     * Set by showInterstitial when the ad is not loaded yet; onAdLoaded clears it before showing,
     * so one pending request causes at most one show.
     */
    public boolean showWhenLoaded;
    /**
     * One-shot hook: invoked on interstitial close and then set to null, so it must be assigned
     * again before each show that needs it.
     */
    public FileUtils.Request closeCallback;
    /**
     * Not cleared after use; invoked on a load failure, on open, and when showInterstitial finds
     * that no interstitial was ever created.
     */
    public FileUtils.Request fallbackCallback;
    /**
     * Runs after fallbackCallback on each load failure, including failures of the automatic
     * reloads that follow an open or a close.
     */
    public FileUtils.Request failCallback;
    public FileUtils.Request openCallback;
    /**
     * Added to every debug-mode banner and interstitial request, and set as the test device list
     * before debug native-ad loads.
     */
    private final String testDeviceId = "YOUR_TEST_DEVICE_ID";
    /**
     * hidden changes only in hideBanner and showBanner; releaseMode is the inverse of the
     * constructor's debug flag; showing backs isShowing.
     */
    private boolean hidden, releaseMode, showing;
    private Context context;
    private RelativeLayout adContainer;
    /**
     * The same object as context, kept with its TextStore type for runOnUiThread, findViewById,
     * finishApp and quitPending.
     */
    private TextStore activity;
    /**
     * Looked up from the activity layout on the first native ad and reused for every later one.
     */
    private TemplateView nativeTemplate;
    private InterstitialAd interstitialAd;
    private AdView bannerView;

    /**
     * Passing debug as true selects the literal ad unit IDs and test-device requests for every ad
     * type; the SDK is initialized with the id in R.string.admai.
     */
    public AdManager(TextStore activity, RelativeLayout adContainer, boolean debug) {
        this.context = this.activity = activity;
        this.adContainer = adContainer;
        releaseMode = !debug;
        MobileAds.initialize(activity, activity.getResources().getString(R.string.admai));
    }

    /**
     * These three forward lifecycle calls to the current banner and do nothing until loadBanner
     * has created one.
     */
    public void pauseBanner() {
        if (bannerView != null) bannerView.pause();
    }

    public void resumeBanner() {
        if (bannerView != null) bannerView.resume();
    }

    public void destroyBanner() {
        if (bannerView != null) bannerView.destroy();
    }

    /**
     * Each call builds a new AdView, stores it in bannerView and adds it to adContainer at once,
     * before the ad has loaded; fy becomes its Y position through setY.
     */
    public void loadBanner(float fy) {
        bannerView = new AdView(context);
        if (bannerView != null) {
            bannerView.setAdSize(AdSize.BANNER);
            if (releaseMode) {
                bannerView.setAdUnitId(context.getResources().getString(R.string.admbi));
            } else {
                bannerView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            }
            bannerView.setY(fy);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // text stays null for ERROR_CODE_NO_FILL, so a no-fill result shows nothing;
                    // every other code shows a colon-separated toast, for example a network
                    // failure shows the text starting with "error:network:".
                    String text = null;
                    switch (errorCode) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            text = "error:internal:The ad server received an incorrect response, an internal error occurred";
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            text = "error:invalid request:Invalid ad unit ID or invalid ad request";
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            text = "error:network:Ad request was unsuccessful due to network connection";
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            break;
                        default:
                            text = "error:undefined:Unknown Undefined error not registered in ad API";
                    }
                    if (text != null) {
                        new DialogBuilder(context).showToast(text);
                    }
                }

                @Override
                public void onAdOpened() {
                    // The remaining banner events only show short toasts and change no state.
                    new DialogBuilder(context).showToast("ad opened");
                }

                @Override
                public void onAdLeftApplication() {
                    new DialogBuilder(context).showToast("ad left app");
                }

                @Override
                public void onAdClosed() {
                    new DialogBuilder(context).showToast("ad closed");
                }
            });
            AdRequest adRequest;
            if (releaseMode) {
                adRequest = new AdRequest.Builder().build();
            } else {
                adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
            }
            bannerView.loadAd(adRequest);
            adContainer.addView(bannerView);
        }
    }

    /**
     * False until hideBanner succeeds; removeBanner does not change it.
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Removes the view without destroying it, so showBanner can add the same AdView back; if
     * removal throws, the stack trace is printed and hidden keeps its old value.
     */
    public void hideBanner() {
        try {
            if (adContainer != null && bannerView != null) {
                adContainer.removeView(bannerView);
                hidden = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hidden becomes false only after addView returns; if addView throws, for example because the
     * view already has a parent, the trace is printed and hidden is left unchanged.
     */
    public void showBanner() {
        try {
            if (adContainer != null && bannerView != null) {
                adContainer.addView(bannerView);
                hidden = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike hideBanner this also clears the AdView's children and leaves the hidden flag as it
     * was.
     */
    public void removeBanner() {
        try {
            if (bannerView != null && adContainer != null) {
                adContainer.removeView(bannerView);
                bannerView.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces interstitialAd with a new instance, attaches the listener and sends its
     * first request.
     */
    public void loadInterstitial() {
        try {
            interstitialAd = new InterstitialAd(context);
            if (interstitialAd != null) {
                if (releaseMode) {
                    interstitialAd.setAdUnitId(context.getResources().getString(R.string.admfi));
                } else {
                    interstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
                }
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The flag is cleared before showing, so the reloads that follow an open
                        // or close do not pop up an ad by themselves.
                        if (showWhenLoaded) {
                            showWhenLoaded = false;
                            showInterstitial();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On failure fallbackCallback runs first, then failCallback;
                        // showWhenLoaded is not cleared here, so a pending show still happens if a
                        // later load succeeds.
                        if (fallbackCallback != null) {
                            fallbackCallback.invoke();
                        }
                        if (failCallback != null) {
                            failCallback.invoke();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        // Set before the callbacks run, so they already see isShowing return true.
                        showing = true;
                        if (fallbackCallback != null) {
                            fallbackCallback.invoke();
                        }
                        if (openCallback != null) {
                            openCallback.invoke();
                        }
                        // A new ad is requested as soon as this one opens, so the next show need
                        // not wait for a load.
                        requestInterstitial();
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdClosed() {
                        // closeCallback runs once and is dropped, then another ad is requested for
                        // the next show.
                        showing = false;
                        if (closeCallback != null) {
                            closeCallback.invoke();
                            closeCallback = null;
                        }
                        requestInterstitial();
                    }
                });
                requestInterstitial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread and has three outcomes: a loaded ad is shown; an ad that exists but is
     * not loaded is requested again and shown later from onAdLoaded; with no interstitial created,
     * only fallbackCallback runs.
     */
    public void showInterstitial() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd != null) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            showWhenLoaded = true;
                            requestInterstitial();
                        }
                    } else {
                        if (fallbackCallback != null) {
                            fallbackCallback.invoke();
                        }
                    }
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * True from the interstitial's open until its close.
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Does nothing before loadInterstitial; otherwise builds a request for the current mode, and
     * in debug mode that request carries testDeviceId.
     */
    private void requestInterstitial() {
        try {
            if (interstitialAd != null) {
                AdRequest adRequest;
                if (releaseMode) {
                    adRequest = new AdRequest.Builder().build();
                } else {
                    adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
                }
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Online, a native ad is loaded first and the quit dialog appears only when it arrives. If
     * loading fails, the plain dialog appears instead. Offline, the plain dialog is shown at once.
     * Cancel always clears activity.quitPending, and Quit calls finishApp.
     */
    public void showExitDialog() {
        if (FileUtils.isNetworkAvailable(context)) {
            // In debug mode the test device list is set through MobileAds.setRequestConfiguration,
            // which applies to all later requests, because the native request below adds no test
            // device itself.
            if (!releaseMode) {
                List<String> testDeviceIds = Arrays.asList(testDeviceId);
                RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
            }
            String nativeAdUnitId;
            if (releaseMode) {
                nativeAdUnitId = context.getResources().getString(R.string.admni);
            } else {
                nativeAdUnitId = "ca-app-pub-3940256099942544/2247696110";
            }
            AdLoader adLoader = new AdLoader.Builder(context, nativeAdUnitId).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // The template view comes from the activity's layout, so R.id.my_template must
                    // exist in it.
                    if (nativeTemplate == null) {
                        nativeTemplate = (TemplateView) activity.findViewById(R.id.my_template);
                    }
                    nativeTemplate.setNativeAd(unifiedNativeAd);
                    OptionDialog dialog = new OptionDialog(activity);
                    dialog.positiveCallback = new FileUtils.Request();
                    dialog.positiveCallback.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> event) {
                            activity.finishApp();
                        }
                    };
                    dialog.negativeCallback = new FileUtils.Request();
                    dialog.negativeCallback.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> event) {
                            activity.quitPending = false;
                        }
                    };
                    // The dialog is shown only here, after the ad arrives, with the filled
                    // template passed as its content.
                    dialog.showDialogImmediate(true, 0, null, "Would you like to exit?", "quit", "cancel", null, null, null, nativeTemplate);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    DialogBuilder dialog = new DialogBuilder(activity);
                    dialog.positiveCallback = new EventDispatcher();
                    dialog.positiveCallback.noArgListener = new EventDispatcher.NoArgListener() {
                        @Override
                        public void onEvent() {
                            activity.finishApp();
                        }
                    };
                    dialog.negativeCallback = new EventDispatcher();
                    dialog.negativeCallback.noArgListener = new EventDispatcher.NoArgListener() {
                        @Override
                        public void onEvent() {
                            activity.quitPending = false;
                        }
                    };
                    dialog.showDialog(true, 0, "Ask Quit", "Are you sure you want to quit the app?", "Quit", "Cancel");
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
            adLoader.loadAd(new AdRequest.Builder().build());
            // The toast appears right away, while the native ad is still loading and before either
            // dialog appears.
            new DialogBuilder(context).showToast("Preparing for quit...");
        } else {
            DialogBuilder dialog = new DialogBuilder(activity);
            dialog.positiveCallback = new EventDispatcher();
            dialog.positiveCallback.noArgListener = new EventDispatcher.NoArgListener() {
                @Override
                public void onEvent() {
                    activity.finishApp();
                }
            };
            dialog.negativeCallback = new EventDispatcher();
            dialog.negativeCallback.noArgListener = new EventDispatcher.NoArgListener() {
                @Override
                public void onEvent() {
                    activity.quitPending = false;
                }
            };
            dialog.showDialog(true, 0, "Ask Quit", "Are you sure you want to quit the app?", "Quit", "Cancel");
        }
    }
}
