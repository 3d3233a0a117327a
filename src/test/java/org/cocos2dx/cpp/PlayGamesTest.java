/*
 * Checks AppActivity's Google Play Games services: sign-in with a pending action, Games screens,
 * leaderboard scores, events, achievements and saved games. Every test starts through start, which
 * waits for the start-up saved game to load and then for queued AsyncTasks, so a test begins with
 * no work still running. Results reach the tests as JNIManager messages counted by n, as log lines
 * under Leaderboards and Events, and as screens taken from Robolectric's queue of activities
 * started for a result with next. signIn asks a sign-in carrying an action code and waits for a
 * given total of SIGNIN messages.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

import com.evvolia.utils.GooglePlayService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * Prefix of the intent actions of the Games screens the tests expect.
     */
    static final String G = "com.google.android.gms.games.";

    /** Started, signed in at start, and the start's saved game loaded. */
    static AppActivity start() throws Exception {
        AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(Native.awaitMessage("LOAD_SAVEDGAME "));
        settle();
        return a;
    }

    static long n(String m) {
        return Native.received().stream().filter(m::equals).count();
    }

    /** Waits for the AsyncTasks queued so far (they run one at a time). */
    static void settle() throws Exception {
        // A FutureTask queued on AsyncTask's serial executor runs only after every task queued
        // before it, so get returning means they ended; after 5 seconds get throws
        // TimeoutException.
        FutureTask<Void> f = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(f);
        f.get(5, TimeUnit.SECONDS);
    }

    static IntentForResult next(AppActivity a) throws Exception {
        IntentForResult[] r = {null};
        // The one-element array carries the popped screen out of the lambda, which can only
        // capture effectively final variables.
        assertTrue(Native.await(() -> (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null));
        return r[0];
    }

    static void signIn(AppActivity a, int with, long signIns) throws Exception {
        a._gpgs.signIn(with, new byte[] {7});
        // signIns is the total expected in the log, counting those before the call.
        assertTrue(Native.await(() -> n("SIGNIN") == signIns));
    }

    @Test
    public void signInRunsItsPendingActionOnce() throws Exception {
        AppActivity a = start();
        // Start already logged one SIGNIN, so this sign-in makes 2 and opens the waiting room.
        signIn(a, AppActivity.MESSAGE.MULTIPLAY.ordinal(), 2);
        assertEquals(G + "SHOW_WAITING_ROOM", next(a).intent.getAction());
        a._gpgsMulti.leftGame();
        assertTrue(Native.await(() -> Native.received().stream().anyMatch(m -> m.startsWith("LEFT_ROOM"))));
        String[] screens = {"SHOW_LEADERBOARDS", "SELECT_OPPONENTS", "SHOW_INVITATIONS", "SHOW_ACHIEVEMENTS"};
        // Each action code opens the screen at the same index; sign-ins 3 to 6 follow the two
        // before the loop.
        int[] with = {4, 6, 7, 3};
        for (int i = 0; i < 4; i++) {
            signIn(a, with[i], i + 3);
            assertEquals(G + screens[i], next(a).intent.getAction());
        }
        // A sign-in not asked through signIn runs nothing.
        a._gpgs.onStart(a);
        // 7 is the six sign-ins before plus this one, and no screen is started for it.
        assertTrue(Native.await(() -> n("SIGNIN") == 7));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void screensScoresEventsAndDisconnects() throws Exception {
        AppActivity a = start();
        GooglePlayService g = a._gpgs;
        Runnable[] shows = {g::showAchievements, () -> g.showLeaderboard("lb"), g::showLeaderboards};
        String[] screens = {"SHOW_ACHIEVEMENTS", "SHOW_LEADERBOARD", "SHOW_LEADERBOARDS"};
        for (int i = 0; i < 3; i++) {
            shows[i].run();
            IntentForResult s = next(a);
            assertEquals(G + screens[i], s.intent.getAction());
            if (i == 1) assertEquals("lb", s.intent.getStringExtra("leaderboardId"));
            // Signed out from a Games screen: disconnected, nothing runs.
            shadowOf(a).receiveResult(s.intent, 10001, null);
            assertTrue(Native.await(() -> n("SIGNOUT") == 1));
            shows[i].run();
            g.unlockAchievement("a");
            // A condition that always holds just idles the main looper once so posted work runs
            // before the checks.
            Native.await(() -> true);
            assertNull(shadowOf(a).getNextStartedActivityForResult());
            assertEquals(0, n("ACHIEVEMENT a"));
            // Clearing the log makes SIGNOUT and SIGNIN counts start from zero on each pass, which
            // is why signIn expects 1 here.
            ShadowLog.clear();
            signIn(a, 0, 1);
            settle();
        }
        g.submitLeaderboard("lb", 42);
        g.submitEvent("ev", 3);
        // The first log line under each tag carries the leaderboard id and score, or the event id
        // and increment.
        assertTrue(ShadowLog.getLogsForTag("Leaderboards").get(0).msg.endsWith(" submitScore lb 42"));
        assertTrue(ShadowLog.getLogsForTag("Events").get(0).msg.endsWith(" increment ev 3"));
        g.signOut();
        // The log was cleared in the last loop pass, so this sign-out makes the count 1.
        assertEquals(1, n("SIGNOUT"));
        g.showAchievements();
        g.submitEvent("ev", 4);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // After sign-out the event is not sent, so the Events tag still holds one line.
        assertEquals(1, ShadowLog.getLogsForTag("Events").size());
    }

    @Test
    public void achievementsCallBackWhenUnlockedOrAlreadyUnlocked() throws Exception {
        GooglePlayService g = start()._gpgs;
        g.unlockAchievement("a");
        g.unlockAchievement("a");
        g.setStepsAchievement("a", 0);
        g.setStepsAchievement("a", -1);
        g.setStepsAchievement("a", 2);
        assertTrue(Native.await(() -> n("ACHIEVEMENT a") >= 3));
        // Checked again after the wait to show exactly 3 of the five calls gave a callback.
        assertEquals(3, n("ACHIEVEMENT a"));
    }

    @Test
    public void savedGamesSaveAfterLoadKeepNewerAndScreenPicksName() throws Exception {
        AppActivity a = start();
        GooglePlayService g = a._gpgs;
        GoogleApiClient c = g.getApiClient();
        // Stopped, then connected again without a load: saving stays refused.
        g.onStop();
        c.connect();
        // After onStop and a reconnect with no load, this save is refused; the load then makes the
        // second LOAD_SAVEDGAME.
        g.saveSnapshot("early");
        g.loadFromSnapshot();
        assertTrue(Native.await(() -> n("LOAD_SAVEDGAME ") == 2));
        settle();
        g.saveSnapshot(null);
        g.saveSnapshot("s1");
        assertTrue(Native.awaitMessage("SAVE_SAVEDGAME"));
        g.loadFromSnapshot();
        assertTrue(Native.awaitMessage("LOAD_SAVEDGAME s1"));
        Native.await(() -> true);
        // Only one save was reported: neither the refused early save nor the save of null sent
        // SAVE_SAVEDGAME.
        assertEquals(1, n("SAVE_SAVEDGAME"));

        // Two snapshots opened on the same name are committed in turn, "old" first then "new", so
        // the store holds two versions.
        Snapshot s = Games.Snapshots.open(c, g.currentSaveName, true).await().getSnapshot();
        Snapshot t = Games.Snapshots.open(c, g.currentSaveName, true).await().getSnapshot();
        for (Snapshot x : new Snapshot[] {s, t}) {
            x.getSnapshotContents().writeBytes((x == s ? "old" : "new").getBytes());
            Games.Snapshots.commitAndClose(c, x, new SnapshotMetadataChange.Builder().build()).await();
        }
        g.loadFromSnapshot();
        // Loading resolves the two versions in favour of "new", the later commit.
        assertTrue(Native.awaitMessage("LOAD_SAVEDGAME new"));
        settle();
        // Status code 0 on a later open shows that no unresolved conflict is left.
        assertEquals(0, Games.Snapshots.open(c, g.currentSaveName, false).await().getStatus().getStatusCode());

        // Request code 4 with result -1, Activity.RESULT_OK, selects a save: picking existing
        // metadata adopts its name "slot".
        shadowOf(a).callOnActivityResult(4, -1, new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, new SnapshotMetadata("slot", 1)));
        assertEquals("slot", g.currentSaveName);
        // Asking for a new snapshot sets a generated name starting with "snapshotTemp-" instead.
        shadowOf(a).callOnActivityResult(4, -1, new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_NEW, true));
        assertTrue(g.currentSaveName.startsWith("snapshotTemp-"));
    }
}
