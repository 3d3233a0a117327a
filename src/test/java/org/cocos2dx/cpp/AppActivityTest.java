/*
 * Starts AppActivity once under Robolectric and checks start-up by the messages JNIManager logged
 * for the native game and by the _admob object: a saved game loads, consent ends with banner,
 * middle and full ads made, a reward ad loads, and with no store bound no prices are sent.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startGathersConsentCreatesAdsSignsInAndLoadsTheSavedGame() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertTrue(Native.awaitMessage("LOAD_SAVEDGAME "));
        // Native.received keeps the log's order, so indexes 0 and 1 pin touch restore as the first
        // message and sign-in as the second.
        assertEquals("TOUCH_RESTORE", Native.received().get(0));
        assertEquals("SIGNIN", Native.received().get(1));
        assertTrue(activity._admob.getConsentProcessEnd());
        assertTrue(activity._admob.getBannerAd() != null && activity._admob.getMiddleAd() != null);
        assertTrue(Native.awaitMessage("REWARD_AD_LOADED"));
        assertTrue(activity._admob.getFullAd() != null);
        // No billing service is bound here, as on a device without the store.
        assertTrue(ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(l -> l.msg.contains("unavailable")));
        assertFalse(Native.received().stream().anyMatch(m -> m.startsWith("INAPP_PRICE_INFO")));
    }
}
