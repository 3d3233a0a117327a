package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the native game received (JNIManager's log), and waiting for it.
 */
final class Native {
    private Native() {
    }

    static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JNIManager")) messages.add(item.msg);
        return messages;
    }

    /** Runs the main looper, giving background work time, until done holds or 5 seconds pass. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    static boolean awaitMessage(String message) throws InterruptedException {
        return await(() -> received().contains(message));
    }
}
