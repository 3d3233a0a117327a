/*
 * Wraps the Google Mobile Ads and User Messaging Platform SDKs for one Activity, driving an
 * anchored banner, a second "middle" banner view, an interstitial and a rewarded ad.
 * consentRequest runs the consent flow and calls AppActivity.init_admob once ads may be requested.
 * The create methods build the views and start loads. The show and visibility methods post work to
 * the UI thread and act on the flags and ad references that the SDK load callbacks set.
 * Interstitial and rewarded ads reload themselves through no-arg methods, so the ad unit IDs must
 * first be stored by the create overloads that take an ID.
 */
package com.evvolia.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import org.cocos2dx.cpp.AppActivity;

public class Admob {

    /**
     * Banner built by createBannerAd; stays null before that call or after a creation attempt
     * throws.
     */
    protected AdView adview;
    
    /**
     * Second banner whose load state is tracked in bMiddleLoaded and requestCount, and whose
     * events go to adListenerMiddle.
     */
    protected AdView admiddleview;
    
    protected Activity mAct;
    
    /**
     * Set only by the interstitial load callback; cleared when a load fails, a show fails or the
     * ad is dismissed.
     */
    protected InterstitialAd fullview;
    
    /**
     * Cleared before every new load, so isRewardAdLoad reports false while a load is in flight.
     */
    protected RewardedAd rewardedad;
    
    public ConsentInformation consentInformation;
    
    public final boolean _ump_debug = false;
    
    /**
     * Reset at the start of consentRequest and set true on every exit of the flow (form done,
     * update error, or ads already allowed) so callers can poll getConsentProcessEnd.
     */
    public boolean consentProcessEnd = false;
    
    /**
     * Created with no Looper argument, so it binds to the thread that initialises this class;
     * showPrivacyOptions posts to it.
     */
    public static Handler handler = new Handler();
    
    private adListenerCallback adListenerMiddle;
    
    private adRewardListenerCallback adListenerReward;
    
    /**
     * Set to 1 after the first reload issued from a visibility call and reset only by
     * createMiddleAd, so each created middle view gets at most one such extra request.
     */
    private int requestCount = 0;
    
    private boolean bMiddleLoaded = false;
    
    /**
     * True only between a successful interstitial load and its show or show failure; the show
     * paths check it before calling show.
     */
    private boolean bInterAdReady = false;
    
    /**
     * The ad unit IDs are kept so the no-arg reload methods can reuse them after each show.
     */
    private String mRewardAdId;
    
    private String mFullAdId;
    
    private final String TAG = "Admob";
    
    public Admob(Activity act) {
    	mAct = act;
    	adview = null;
    	admiddleview = null;
    	fullview = null;
    	rewardedad = null;
    	adListenerMiddle = null;
    	adListenerReward = null;
    	mFullAdId = null;
    	mRewardAdId = null;
    }
    
    // Returns an adaptive banner size if it fits into the scaled banner height, otherwise null.
    private AdSize getBannerAdSize(int bannerHeight, int referenceHeight) {
    	// Scales the game-space banner height to screen pixels: bannerHeight 100 with
    	// referenceHeight 1280 on a 1920-pixel-tall screen gives 100 * 1.5 = 150, compared below
    	// with the adaptive height in pixels.
    	float heightdp = bannerHeight * ((float)mAct.getResources().getDisplayMetrics().heightPixels / referenceHeight);
    	Display display = mAct.getWindowManager().getDefaultDisplay();
    	DisplayMetrics outMetrics = new DisplayMetrics();
    	display.getMetrics(outMetrics);
    	float density = outMetrics.density;
    	float widthPixels = outMetrics.widthPixels;
    	// The adaptive size API takes width in dp, so pixels are divided by density: 1080 px at
    	// density 2.75 gives 392 dp.
    	int widthdp = (int)(widthPixels / density);
    	AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mAct, widthdp);
        // A null result makes createBannerAd keep the fixed BANNER size.
        if(adSize.getHeightInPixels(mAct) <= heightdp)
        	return adSize;
        return null;
    }
    
    public void admobsView(boolean bBanner, boolean bMiddle, boolean bFull) {
    	if(mAct == null)
    		return;
    	mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AdRequest adRequest;
				// A middle view that has not loaded gets one reload the first time it is made
				// visible; later calls only toggle visibility.
				if(admiddleview!=null) {
	    			if(bMiddle) {
	    				if(!bMiddleLoaded && requestCount == 0) {
	    					requestCount = 1;
	    					adRequest = getAdRequest();
		    				admiddleview.loadAd(adRequest);
	    				}
	    				admiddleview.setVisibility(View.VISIBLE);
	    			} else {
	    				admiddleview.setVisibility(View.GONE);
	    			}
	    		}
	    		// When no interstitial is ready, a new load starts instead of a show; with
	    		// fullview null (after a failed load or show) nothing happens until
	    		// createFullAd(String) runs again.
	    		if(fullview != null && bFull) {
	    			if(bInterAdReady) {
	    				fullview.show(mAct);
	    			} else {
	    				createFullAd();
	    			}
	    		}
	    		if(adview!=null) {
	    			if(bBanner) {
	    				adview.setVisibility(View.VISIBLE);
	    			} else {
	    				adview.setVisibility(View.GONE);
	    			}
	    		}
			}
    	});
    	
    }
    
    public void bannerOnlyView(boolean bView) {
    	if(mAct == null)
    		return;
    	mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
	    		if(adview!=null) {
	    			if(bView) {
	    				adview.setVisibility(View.VISIBLE);
	    			} else {
	    				adview.setVisibility(View.GONE);
	    			}
	    		}
			}
    	});
    	
    }
    
    public boolean getConsentOn() {
    	// consentInformation is assigned only in consentRequest, so that must run first; true
    	// means a privacy options entry point must be offered.
    	return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
    
    public boolean getConsentProcessEnd() {
    	return consentProcessEnd;
    }
    
    public void consentRequest() {
    	consentProcessEnd = false;
		ConsentDebugSettings.Builder consentBuilder = new ConsentDebugSettings.Builder(mAct);
        ConsentDebugSettings debugSettings = consentBuilder.build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(debugSettings)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(mAct);
        // The update runs asynchronously; on success the form is shown only if required, and
        // canRequestAds is checked after the form closes.
        consentInformation.requestConsentInfoUpdate(
                mAct,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            mAct,
                            loadAndShowError -> {
                                // Consent has been gathered.
                                if (consentInformation.canRequestAds()) {
                                	((AppActivity)mAct).init_admob();
                                }
                                consentProcessEnd = true;
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w(TAG,
                            String.format("%s: %s",
                                    requestConsentError.getErrorCode(),
                                    requestConsentError.getMessage()));
                    consentProcessEnd = true;
                });

        // Synchronous check against consent stored from an earlier session, so ads start without
        // waiting for the update; init_admob can then run again when the asynchronous success path
        // also finds canRequestAds true.
        if (consentInformation.canRequestAds()) {
        	((AppActivity)mAct).init_admob();
        	consentProcessEnd = true;
        }
    }
    
    public void createBannerAd(AdSize adSize, int iGravity, String adID, int bannerHeight, int referenceHeight) {
    	if(mAct == null)
    		return;
    	FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, iGravity);
    	// The size comes from getBannerAdSize, with BANNER as the fallback when the adaptive size
    	// is too tall.
    	AdSize adSz = AdSize.BANNER;
    	try {
    		
    		AdSize adszAdap = this.getBannerAdSize(bannerHeight, referenceHeight);
    		if(adszAdap != null) {
    			adSz = adszAdap;
    		}
    		adview = new AdView(mAct);
    		adview.setAdSize(adSz);
    		adview.setAdUnitId(adID);
    		mAct.addContentView(adview, adParams);
    		AdRequest adRequest = getAdRequest();
    		adview.loadAd(adRequest);
    		// Setting VISIBLE and then GONE leaves the banner hidden while it loads;
    		// bannerOnlyView or admobsView reveal it later.
    		adview.setVisibility(View.VISIBLE);
    		
    		adview.setVisibility(View.GONE);
    		
    		adview.setAdListener(new AdListener() {

    			@Override
    			public void onAdLoaded() {
					super.onAdLoaded();
					// Once loaded, the banner is raised above content views added after it.
					adview.bringToFront();
				}
    			
    		});
    		
    	} catch(Exception e) {
    		// Any failure drops the partly built view so the other methods see null and skip the
    		// banner.
    		if(adview != null) {
    			adview.destroy();
    			adview = null;
    		}
    	}
    }
    
    public void createMiddleAd(AdSize adSize, int iGravity, String adID, adListenerCallback listener){
    	if(mAct == null)
    		return;
    	// Resets the reload guard and loaded flag for the new view, so one more reload on first
    	// show is allowed.
    	requestCount = 0;
    	bMiddleLoaded = false;
    	adListenerMiddle = listener;
    	FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, iGravity);
    	try {
    		admiddleview = new AdView(mAct);
    		admiddleview.setAdSize(adSize);
    		admiddleview.setAdUnitId(adID);
    		mAct.addContentView(admiddleview, adParams);
    		AdRequest adRequest = getAdRequest();
    		admiddleview.loadAd(adRequest);
    		admiddleview.setVisibility(View.VISIBLE);
    		
    		admiddleview.setVisibility(View.GONE);
    		
    		admiddleview.setAdListener(new AdListener() {

    			@Override
    			public void onAdLoaded() {
					super.onAdLoaded();
					// Once loaded, visibility calls stop issuing reload requests for this view.
					bMiddleLoaded = true;
					
					admiddleview.bringToFront();
					if(adListenerMiddle != null) adListenerMiddle.adLoaded();
				}

    			@Override
    			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
    				if(adListenerMiddle != null) adListenerMiddle.adFailedToLoad();
    			}

    			@Override
    			public void onAdOpened() {
    				if(adListenerMiddle != null) adListenerMiddle.adOpened();
    			}

    			@Override
    			public void onAdClosed() {
    				if(adListenerMiddle != null) adListenerMiddle.adClosed();
    			}
    			
    		});
    		
    	} catch(Exception e) {
    		if(admiddleview != null) {
    			admiddleview.destroy();
    			admiddleview = null;
    		}
    	}
    	
    }
    
    public void createFullAd(String adID) {
    	if(mAct == null)
    		return;
    	// The ID is stored so that dismissal can reload through the no-arg overload.
    	mFullAdId = adID;
    	bInterAdReady = false;
    	createFullAd();
    }
    
    /**
     * Needs mFullAdId set by createFullAd(String); the load finishes asynchronously through the
     * callback below.
     */
    protected void createFullAd() {
    	
		try {
    	
    		AdRequest adRequest = getAdRequest();
    		
    		InterstitialAd.load(mAct, mFullAdId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            fullview = interstitialAd;

                            bInterAdReady = true;

    		        		fullview.setFullScreenContentCallback(new FullScreenContentCallback() {
    		        			@Override
    		        			public void onAdFailedToShowFullScreenContent(AdError adErr) {
    		        				super.onAdFailedToShowFullScreenContent(adErr);
    		        				
    		        				// With fullview null, the show paths skip the interstitial
    		        				// entirely until createFullAd(String) is called again.
    		        				bInterAdReady = false;

                                    fullview = null;
    		        			}
    		        			@Override
    		        			public void onAdShowedFullScreenContent() {
    		        				// Code to be executed when the ad showed the full screen content.
    		        				super.onAdShowedFullScreenContent();
    		        				
    		        				
    		        				// Cleared as soon as the ad shows, so a show request arriving
    		        				// meanwhile starts a new load rather than showing the same ad
    		        				// twice.
    		        				bInterAdReady = false;
    		        			}
    		        			
    		        			@Override
    		        			public void onAdDismissedFullScreenContent() {
    		        				// Code to be executed when the ad dismissed the full screen content.
    		        				super.onAdDismissedFullScreenContent();
    		        				
    		        				// The used ad is dropped and the next one preloaded, so one
    		        				// interstitial is normally ready for the next show.
    		        				fullview = null;

                                    createFullAd();
    		        			}
    		        		});
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);

                            bInterAdReady = false;

                            fullview = null;
                        }
                    });
		} catch(Exception e) {
			bInterAdReady = false;
			fullview = null;
		}

    }
    
    public void createRewardAd(String adID, adRewardListenerCallback listener) {
    	rewardedad = null;
    	// ID and listener are stored before the activity check, so a later no-arg reload can still
    	// use them.
    	mRewardAdId = adID;
    	adListenerReward = listener;
    	if(mAct == null)
    		return;
    	createRewardAd();
    }
    
    public void createRewardAd() {
    	rewardedad = null;
    	try {
    		
    		// A plain request without the extras bundle that getAdRequest adds.
    		AdRequest adRequest = new AdRequest.Builder().build();
    		RewardedAd.load(mAct, mRewardAdId, adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error.
                            super.onAdFailedToLoad(loadAdError);
                            rewardedad = null;
                        	
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            super.onAdLoaded(ad);
                        	rewardedad = ad;

                            // The listener stored by createRewardAd(String, ...) is called
                            // directly, so that overload must run before this load completes.
                            adListenerReward.onRewardedAdLoaded();
                        }
                    });
    			
    	} catch(Exception e) {
    		rewardedad = null;
    	}
    }
    
    public boolean isRewardAdLoad() {
    	// Same condition that showRewardAd checks before showing.
    	return (rewardedad != null && adListenerReward != null);
    }
    
    protected AdRequest getAdRequest() {
    	// An empty extras bundle is attached for AdMobAdapter; no keys are set in it.
    	Bundle extras = new Bundle();
    	return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }
    
    /**
     * Only the two banner views are forwarded lifecycle calls; interstitial and rewarded ads are
     * not touched.
     */
    public void pause() {
    	if(adview != null)
    		adview.pause();
    	if(admiddleview != null)
    		admiddleview.pause();
    }
    
    public void resume() {
    	if(adview != null)
    		adview.resume();
    	if(admiddleview != null)
    		admiddleview.resume();
    }
    
    public void destroy() {
    	if(adview != null)
    		adview.destroy();
    	if(admiddleview != null)
    		admiddleview.destroy();
    }
    
    public AdView getBannerAd() {
    	return adview;
    }
    
    public AdView getMiddleAd() {
    	return admiddleview;
    }
    
    public InterstitialAd getFullAd() {
    	return fullview;
    }
    
    public void fullOnlyView() {
    	if(mAct == null)
    		return;
    	mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Same interstitial logic as admobsView, without touching either banner.
				if(fullview != null) {
	    			if(bInterAdReady) {
	    				fullview.show(mAct);
	    			} else {
	    				createFullAd();
	    			}
	    		}
			}
    	});
    	
    }
    
    public void middleOnlyView(boolean bView) {
    	if(mAct == null)
    		return;
    	mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AdRequest adRequest;
	    		if(admiddleview!=null) {
	    			if(bView) {
	    				// Same one-time reload guard as in admobsView, shared through
	    				// bMiddleLoaded and requestCount.
	    				if(!bMiddleLoaded && requestCount == 0) {
	    					requestCount = 1;
	    					adRequest = getAdRequest();
		    				admiddleview.loadAd(adRequest);
	    				}
	    				admiddleview.setVisibility(View.VISIBLE);
	    			} else {
	    				admiddleview.setVisibility(View.GONE);
	    			}
	    		}
	    		
			}
    	});
    	
    }
    
    public void showRewardAd() {
    	if(mAct == null)
    		return;
    	mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(rewardedad != null && adListenerReward != null) {
	        		try {
	        			// The reward amount goes to the listener and a toast appears only when the
	        			// SDK reports the reward was earned.
	        			rewardedad.show(mAct, new OnUserEarnedRewardListener() {
			                    @Override
			                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
			                    	// Handle the reward.
			                        adListenerReward.onRewarded(rewardItem.getAmount());
			                        Toast.makeText(mAct, "Success", Toast.LENGTH_LONG).show();
			                    }
			                });
	        			// The next rewarded load starts right after show is called, clearing
	        			// rewardedad so isRewardAdLoad stays false until it loads; exceptions from
	        			// show are swallowed.
	        			createRewardAd();
	        		} catch(Exception e) {
	        			
	        		}
				}
			}
    		
    	});
    }
    
    public void showPrivacyOptions() {
    	if(handler!=null) {
    		// Posted through the static handler; errors from the privacy form are ignored.
    		handler.post(new Runnable() {
				@Override
				public void run() {
					UserMessagingPlatform.showPrivacyOptionsForm(
		            	mAct,
		                formError -> {});
				}
    		});
    		
    	}
    }
    
    /**
     * Receives the middle banner events forwarded by the AdListener in createMiddleAd.
     */
    public interface adListenerCallback {
    	public void adLoaded();
    	
    	public void adFailedToLoad();
    	
    	public void adOpened();
    	
    	public void adClosed();
    	
    	public void adLeftApplication();
    }
    
    /**
     * onRewarded receives the amount from the RewardItem reported by the SDK.
     */
    public interface adRewardListenerCallback {
    	public void onRewardedAdLoaded();
    	
    	public void onRewarded(int amount);
    }
}
