// Stand-in for the Mobile Ads SDK's AdSize. An anchored adaptive banner takes the given width and a
// height of 15% of the screen's height in the current orientation, kept between 50 and 90 dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = Math.round(metrics.heightPixels / metrics.density);
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(screenHeight * 0.15f))));
    }

    public int getHeight() {
        return mHeight;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(mHeight * context.getResources().getDisplayMetrics().density);
    }
}
