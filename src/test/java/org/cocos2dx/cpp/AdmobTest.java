/*
 * Robolectric tests that run AppActivity through its lifecycle and check the ad helper by its
 * state and its log lines. start drives the activity until Native.await sees consent ended, both
 * full-screen ads loaded and a saved game load recorded, so each test begins from a settled
 * activity. logs counts exact log messages under a tag, which is how the tests count loads, shows
 * and lifecycle calls on the ads.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evvolia.utils.Admob;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
    static long logs(String tag, String msg) {
        // Counts exact matches only, so a prefix such as "show" needs its own startsWith filter.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }

    static AppActivity start(ActivityController<AppActivity> c) throws Exception {
        AppActivity a = c.setup().get();
        // The start settles (sign-in and saved game included) with every ad loaded.
        assertTrue(Native.await(() -> a._admob.getConsentProcessEnd() && a._admob.getFullAd() != null
                && Native.received().contains("REWARD_AD_LOADED") && Native.received().contains("LOAD_SAVEDGAME ")));
        return a;
    }

    static AppActivity start() throws Exception {
        return start(Robolectric.buildActivity(AppActivity.class));
    }

    @Test
    public void consentAtStartCreatesTheAdsAndPrivacyOptionsShow() throws Exception {
        Admob ad = start()._admob;
        // The consent form appears exactly once during start.
        assertEquals(1, logs("UMP", "consent form shown"));
        assertNotNull(ad.getBannerAd());
        assertNotNull(ad.getMiddleAd());
        assertTrue(ad.getConsentOn());
        ad.showPrivacyOptions();
        assertTrue(Native.await(() -> logs("UMP", "privacy options form shown") == 1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void bannerIsHiddenAtItsGravityWithBannerSizeAndShownOnRequest() throws Exception {
        Admob ad = start()._admob;
        AdView b = ad.getBannerAd();
        assertSame(AdSize.BANNER, b.getAdSize());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) b.getLayoutParams()).gravity);
        assertEquals(View.GONE, b.getVisibility());
        // Both bannerOnlyView and the first flag of admobsView switch the banner between VISIBLE
        // and GONE.
        ad.bannerOnlyView(true);
        assertEquals(View.VISIBLE, b.getVisibility());
        ad.admobsView(false, false, false);
        assertEquals(View.GONE, b.getVisibility());
        ad.admobsView(true, false, false);
        assertEquals(View.VISIBLE, b.getVisibility());
        ad.bannerOnlyView(false);
        assertEquals(View.GONE, b.getVisibility());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void bannerTakesTheAdaptiveSizeWhenItFits() throws Exception {
        // On an 800dp-wide screen the expected height is 90, not the 50 of AdSize.BANNER.
        assertEquals(90, start()._admob.getBannerAd().getAdSize().getHeight());
    }

    @Test
    public void middleBannerShowsHidesAndLoadsOnceMoreWhileNoneLoaded() throws Exception {
        Admob ad = start()._admob;
        String good = "loadAd " + AppActivity.MIDDLE_AD_ID;
        long n = logs("AdView", good);
        AdView m = ad.getMiddleAd();
        assertEquals(View.GONE, m.getVisibility());
        ad.middleOnlyView(true);
        assertEquals(View.VISIBLE, m.getVisibility());
        ad.admobsView(false, false, false);
        assertEquals(View.GONE, m.getVisibility());
        // Showing and hiding the loaded middle ad adds no load call.
        assertEquals(n, logs("AdView", good));

        // An empty ad unit id never loads.
        ad.createMiddleAd(AdSize.MEDIUM_RECTANGLE, Gravity.CENTER, "", null);
        AdView e = ad.getMiddleAd();
        for (int i = 0; i < 3; i++) {
            // Three show requests, each followed by a drained main looper, while the ad with the
            // empty id stays unloaded.
            ad.admobsView(false, true, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, e.getVisibility());
        ad.middleOnlyView(false);
        assertEquals(View.GONE, e.getVisibility());
        ad.middleOnlyView(true);
        // With an empty id the load logs as "loadAd ". The test expects exactly two such calls
        // across creation, the three requests and the final middleOnlyView(true).
        assertEquals(2, logs("AdView", "loadAd "));
    }

    @Test
    public void interstitialShowsOncePerLoadAndLoadsTheNextAfterDismissal() throws Exception {
        Admob ad = start()._admob;
        String show = "show " + AppActivity.FULL_AD_ID, load = "load " + AppActivity.FULL_AD_ID;
        ad.fullOnlyView();
        assertEquals(1, logs("InterstitialAd", show));
        shadowOf(Looper.getMainLooper()).runOneTask(); // showed; dismissal still pending
        ad.fullOnlyView();
        assertEquals(1, logs("InterstitialAd", show));
        // Waits for the third interstitial load and a loaded ad, so the next show has an ad to
        // use.
        assertTrue(Native.await(() -> logs("InterstitialAd", load) == 3 && ad.getFullAd() != null));
        ad.admobsView(false, false, true);
        // The third flag of admobsView shows the interstitial, which makes this the second show.
        assertEquals(2, logs("InterstitialAd", show));
    }

    @Test
    public void failedInterstitialLoadLeavesItOffUntilCreateFullAd() throws Exception {
        Admob ad = start()._admob;
        // A failed load with the empty id leaves getFullAd null.
        ad.createFullAd("");
        assertTrue(Native.await(() -> ad.getFullAd() == null));
        ad.fullOnlyView();
        ad.admobsView(false, false, true);
        // Neither show path logs a show while no interstitial is loaded.
        assertEquals(0, ShadowLog.getLogsForTag("InterstitialAd").stream().filter(l -> l.msg.startsWith("show")).count());
        ad.createFullAd(AppActivity.FULL_AD_ID);
        assertTrue(Native.await(() -> ad.getFullAd() != null));
        ad.fullOnlyView();
        assertEquals(1, logs("InterstitialAd", "show " + AppActivity.FULL_AD_ID));
    }

    @Test
    public void rewardedAdGivesItsRewardAndLoadsTheNext() throws Exception {
        Admob ad = start()._admob;
        assertTrue(ad.isRewardAdLoad());
        ad.showRewardAd();
        // Showing uses up the loaded ad at once. The reward arrives as "REWARDED 1", and a second
        // REWARD_AD_LOADED marks the next load.
        assertFalse(ad.isRewardAdLoad());
        assertTrue(Native.await(() -> Native.received().contains("REWARDED 1")
                && Native.received().stream().filter("REWARD_AD_LOADED"::equals).count() == 2));
        assertTrue(ad.isRewardAdLoad());
    }

    @Test
    public void pauseResumeDestroyReachBothBanners() throws Exception {
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class);
        start(c);
        String id = " " + AppActivity.BANNER_AD_ID;
        c.pause();
        // Each count is 2 because both banners share one ad unit id.
        assertEquals(2, logs("AdView", "pause" + id));
        c.resume();
        assertEquals(2, logs("AdView", "resume" + id));
        // Pauses again before stopping and destroying; only the destroy count is checked
        // afterwards.
        c.pause().stop().destroy();
        assertEquals(2, logs("AdView", "destroy" + id));
    }
}
