// Stand-in for the Mobile Ads SDK's banner AdView: a view that loads an ad for its ad unit. A load
// succeeds for a non-empty ad unit id and fails otherwise; the outcome is posted to the main looper.
// Each load and lifecycle call is logged under the tag "AdView".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final String TAG = "AdView";

    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + mAdUnitId);
        post(() -> {
            if (mAdListener == null) return;
            if (mAdUnitId == null || mAdUnitId.isEmpty())
                mAdListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
            else mAdListener.onAdLoaded();
        });
    }

    public void pause() {
        Log.i(TAG, "pause " + mAdUnitId);
    }

    public void resume() {
        Log.i(TAG, "resume " + mAdUnitId);
    }

    public void destroy() {
        Log.i(TAG, "destroy " + mAdUnitId);
    }
}
