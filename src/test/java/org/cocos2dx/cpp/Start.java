package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would and prints what the native game receives. Run by the README's
 * start command; surefire's default includes leave it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
