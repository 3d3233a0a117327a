/*
 * Wraps a Google Mobile Ads rewarded video instance: the constructor binds it to a listener, the
 * lifecycle methods forward resume and pause, and ads must be loaded before showing does anything.
 */
package com.evvolia.utils;

import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.ApplovinAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.unity.UnityAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.vungle.mediation.VungleAdapter;

public class AdmobRewardVideoAd 
{
	private RewardedVideoAd _rewardVideoAd  = null;
	private final String AD_UNIT_ID;
	
	public AdmobRewardVideoAd(Context context, String ad_unit_id, RewardedVideoAdListener media_source_listener) 
	{
    	AD_UNIT_ID = ad_unit_id;
		// The listener set here receives the load, open and reward callbacks for every later load
		// and show.
		_rewardVideoAd = MobileAds.getRewardedVideoAdInstance(context);
		_rewardVideoAd.setRewardedVideoAdListener(media_source_listener);
	}
	
	public void onResume(Context context)
	{
		if( _rewardVideoAd != null )
			_rewardVideoAd.resume(context);
	}
	
	public void onPause(Context context)
	{
		if( _rewardVideoAd != null )
			_rewardVideoAd.pause(context);
	}
	
	public void loadRewardedVideoAd() 
	{
		// A call made while an ad is already loaded does nothing, so the loaded ad is kept.
		if( _rewardVideoAd != null && !_rewardVideoAd.isLoaded() )
    	{
	    	// One empty Bundle is shared as the extras for all four mediation adapters.
	    	Bundle extrasCN = new Bundle();
	    	
			AdRequest adRequest = new AdRequest.Builder()
			.addNetworkExtrasBundle(AdMobAdapter.class, extrasCN)
			.addNetworkExtrasBundle(VungleAdapter.class, extrasCN)
			.addNetworkExtrasBundle(ApplovinAdapter.class, extrasCN)
			.addNetworkExtrasBundle(UnityAdapter.class, extrasCN)
			.build();
	    	_rewardVideoAd.loadAd(AD_UNIT_ID, adRequest);
    	}
	}
	
	public void showRewardedVideoAd() 
	{
		// If no ad is loaded yet, this call silently does nothing.
		if( _rewardVideoAd != null && _rewardVideoAd.isLoaded() )
		{
			_rewardVideoAd.show();
		}
	}
}
