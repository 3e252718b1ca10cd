/*
 * Runs the app's ads on an activity: it sets the app key, then drives a banner taken from the
 * layout, an interstitial, and a fallback banner that it adds at the bottom of the content frame.
 * Fallback banners rotate between two layouts. currentAd is the one on screen and nextAd is the
 * one loading. When nextAd loads, the current banner slides down, the two references swap, and the
 * new banner slides up. A NO_FILL failure while fallbackEnabled is set schedules a retry of
 * loadFallbackBanner. setupBanner must run before loadBanner or showBanner, and setupInterstitial
 * must run before showInterstitial.
 */
package com.jalbevex.texttospeecheng;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;

public class AdController
{
	private Activity activity;
	private boolean testMode;
	public boolean interstitialEnabled;
	public boolean bannerEnabled;
	/**
	 * Controls the fallback rotation and the NO_FILL retry in the listener; nothing in this class
	 * sets it, so callers switch it on.
	 */
	public boolean fallbackEnabled;
	private InterstitialAd interstitialAd;
	private AdLayout bannerAd;
	/**
	 * While non-null, a further NO_FILL failure starts no second timer; a successful fallback load
	 * cancels, releases and clears it.
	 */
	private FileUtils.RetryTimer retryTimer;
	private AdLayout currentAd;
	/**
	 * After a swap this holds the layout that was just shown, so loadFallbackBanner reuses it
	 * instead of building a new one.
	 */
	private AdLayout nextAd;
	private ViewGroup adContainer;
	
	public AdController(final boolean testModeValue,final Activity activityObject)
	{
		final AppHelper helper = AppHelper.getInstance();
		this.activity = activityObject;
		this.testMode = testModeValue;
		// The fallback banners are laid out for the activity's content frame (FrameLayout
		// parameters, bottom-centre).
		this.adContainer = (ViewGroup)(activityObject.findViewById(android.R.id.content));
		// Test mode turns on the ad library's logging and test ads before any key is set.
		if (testModeValue)
		{
			AdRegistration.enableLogging(true);
			AdRegistration.enableTesting(true);
		}
		// An IllegalArgumentException from setAppKey is only printed, so construction still
		// completes.
		try
		{
			if (testMode)
			{
				AdRegistration.setAppKey("sample-app-v1_pub-2"); // test key
			}
			else
			{
				AdRegistration.setAppKey(helper.getString(R.string.amzai));
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}
	
	public void setupBanner()
	{
		// The layout must contain R.id.ad_view. With auto-show, a loaded ad appears without a call
		// to showBanner.
		bannerAd = (AdLayout)(activity.findViewById(R.id.ad_view));
		bannerAd.setListener(new BannerAdListener());
		bannerAd.enableAutoShow();
		bannerEnabled = true;
	}
	
	public void setupInterstitial()
	{
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setListener(new BannerAdListener());
		interstitialEnabled = true;
	}

	public void loadBanner()
	{
		bannerAd.loadAd();
	}

	public void showBanner()
	{
		// showAd returns false when the ad could not be displayed, which triggers the info dialog.
		final boolean isAdVisible = bannerAd.showAd();

		if ( !isAdVisible )
		{
			AppHelper.getInstance().showInfoDialog("The ad was not shown. Check the logcat for more information.");
		}
	}

	public void loadFallbackBanner()
	{
		// A new layout is built only for the first load and for the load after the first display,
		// because nextAd is null then. Later loads reuse the swapped-out layout with its size,
		// params and listener.
		if (nextAd == null)
		{
			nextAd = new AdLayout(activity, AdSize.SIZE_AUTO_NO_SCALE);
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			nextAd.setLayoutParams(params);
			nextAd.setListener(new BannerAdListener());
		}
		nextAd.loadAd();
	}

	private void slideInAd()
	{
		// currentAd must not already be in the container, which is why swapAds removes the old
		// view first.
		adContainer.addView(currentAd);
		final Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
		currentAd.startAnimation(slideUp);
	}

	private void swapAds()
	{
		// The shown view is removed before the references swap, because afterwards currentAd no
		// longer points at it.
		adContainer.removeView(currentAd);
		final AdLayout oldAd = currentAd;
		currentAd = nextAd;
		nextAd = oldAd;
		slideInAd();
	}

	private void slideOutCurrentAd()
	{
		final Animation slideDown = AnimationUtils
				.loadAnimation(activity, R.anim.slide_down);
		slideDown.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(final Animation finishedAnimation)
			{
				// The swap waits for the slide-down to end, so the old banner finishes leaving the
				// screen before it is removed.
				swapAds();
			}

			@Override
			public void onAnimationRepeat(final Animation animation)
			{
				// No-op
			}

			@Override
			public void onAnimationStart(final Animation animation)
			{
				// No-op
			}
		});
		currentAd.startAnimation(slideDown);
	}
	
	public void loadInterstitial()
	{
		if ( interstitialAd != null )
		{
			interstitialAd.loadAd();
		}
	}
	
	public void showInterstitial()
	{
		interstitialAd.showAd();
	}
	
	public void destroyAds()
	{
		if (currentAd != null)
		{
			currentAd.destroy();
		}
		if (nextAd != null)
		{
			nextAd.destroy();
		}
	}
	
	class BannerAdListener extends DefaultAdListener
	{
		@Override
		public void onAdLoaded(final Ad ad, final AdProperties adProperties)
		{
			// Only fallback banners react here (the banner and the interstitial share this
			// listener); any pending NO_FILL retry is cancelled first.
			if ( fallbackEnabled && ad == nextAd )
			{
				if (retryTimer != null)
				{
					retryTimer.cancel();
					retryTimer.release();
					retryTimer = null;
				}
				// For the first fallback nothing is on screen, so the new ad is promoted directly
				// and the next load builds a fresh layout.
				if (currentAd != null)
				{
					slideOutCurrentAd();
				}
				else
				{
					currentAd = nextAd;
					nextAd = null;
					slideInAd();
				}
			}
		}

		@Override
		public void onAdFailedToLoad(final Ad ad, final AdError error)
		{
			final AdError.ErrorCode code = error.getCode();
			if ( code != null )
			{
				final String errorCode = code.toString();
				// Only NO_FILL triggers a retry; every other error code is ignored.
				if ( FileUtils.isSame(errorCode, "NO_FILL") )
				{
					if ( fallbackEnabled )
					{
						if ( retryTimer == null )
						{
							// retry loading the fallback banner after a delay
							retryTimer = new FileUtils.RetryTimer();
							final FileUtils.Request handler = new FileUtils.Request();
							handler.listener = new FileUtils.TouchListener()
							{
								@Override
								public void onTouchEvent(FileUtils.ArgList<Object> args)
								{
									loadFallbackBanner();
								}
							};
							// The retry is scheduled 10000 ms, that is 10 seconds, after the
							// failure.
							retryTimer.startTimer(10000L,handler);
						}
					}
				}
			}
		}

		@Override
		public void onAdExpanded(final Ad ad)
		{
			// No-op
		}

		@Override
		public void onAdCollapsed(final Ad ad)
		{
			// No-op
		}

		@Override
		public void onAdDismissed(final Ad ad)
		{
			// No-op
		}
	}
	
	public void resumeAds()
	{
		
	}

}
