// Stand-in for the Mobile Ads SDK's InterstitialAd. A load succeeds for a non-empty ad unit id. A
// loaded ad shows once: it reports showed, then dismissed; showing it again fails to show.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * A dismissed callback follows the showed one at once, with nothing on screen, unlike the real ad,
 * which reports dismissed only when the user closes it.
 */
public class InterstitialAd {
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private final String mAdUnitId;
    private FullScreenContentCallback mCallback;
    private boolean mShown = false;

    private InterstitialAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        Log.i("InterstitialAd", "load " + adUnitId);
        sMain.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
            else callback.onAdLoaded(new InterstitialAd(adUnitId));
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        Log.i("InterstitialAd", "show " + mAdUnitId);
        FullScreenContentCallback callback = mCallback;
        if (mShown) {
            if (callback != null) sMain.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown")));
            return;
        }
        mShown = true;
        if (callback == null) return;
        sMain.post(callback::onAdShowedFullScreenContent);
        sMain.post(callback::onAdDismissedFullScreenContent);
    }
}
