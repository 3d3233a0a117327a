// Stand-in for the Mobile Ads SDK's RewardedAd. A load succeeds for a non-empty ad unit id; showing
// the ad earns its reward, which the ad unit's settings on the ad server would give (here 1).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private final RewardItem mReward = new RewardItem(1);
    private final String mAdUnitId;

    private RewardedAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        Log.i("RewardedAd", "load " + adUnitId);
        sMain.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
            else callback.onAdLoaded(new RewardedAd(adUnitId));
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        Log.i("RewardedAd", "show " + mAdUnitId);
        sMain.post(() -> listener.onUserEarnedReward(mReward));
    }
}
