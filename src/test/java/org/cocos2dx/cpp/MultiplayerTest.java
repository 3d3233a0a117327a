/*
 * Plays Google Play Games real-time multiplayer between several AppActivity instances in one
 * process and checks the messages their native games receive. Every player is a separately built
 * activity signed in through player(), and all of them log to the one JNIManager tag, so helpers
 * count messages by prefix and compare counts before and after instead of asking which player
 * logged them. Screens the games open for a result (player pickers, waiting rooms, the invitation
 * inbox) are taken from Robolectric's shared queue with next and answered with give or
 * receiveResult. quickGame and invite build on these helpers to set up a started match or a
 * pending invitation.
 */
package org.cocos2dx.cpp;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.showedToast;

import android.content.Intent;

import com.evvolia.utils.GPGSMultiplay;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
    @Test
    public void quickGameStartsBothOppositeThenSignalsCacheRematchAndLeavingReachTheOther() throws Exception {
        AppActivity[] p = quickGame();
        GPGSMultiplay m = p[0]._gpgsMulti;
        // Data sent by one player arrives at the other as REALTIME_RECEIVE followed by the bytes
        // as a list.
        m.sendData(new byte[]{7, 8});
        m.giveup();
        m.clearGame();
        m.failGame();
        m.readyForStart();
        // Each signal p[0] sends shows up in the shared log as the message the other player's game
        // receives.
        assertTrue(Native.await(() -> Native.received().containsAll(
                List.of("REALTIME_RECEIVE [7, 8]", "GIVEUP", "GAME_CLEAR", "GAME_FAILED", "READY_FOR_START"))));
        // The cached start is replayed once, with the same flag, own data and the opponent's data.
        String mine = Native.received().stream().filter(s -> s.endsWith(" [1] [2]")).findFirst().get();
        m.StartGameWithCache();
        m.StartGameWithCache();
        // Two calls of StartGameWithCache raise the count from one to two, so the cache is
        // replayed only once.
        assertEquals(2, Native.received().stream().filter(mine::equals).count());
        m.rematch(new byte[]{3});
        // A rematch needs both players' new data: only after both sent it does a start with [3]
        // and [4] arrive.
        p[1]._gpgsMulti.rematch(new byte[]{4});
        assertTrue(Native.await(() -> started("[3]", "[4]")));
        assertTrue(showedToast("wait response"));
        // While playing, an invitation only shows a toast.
        AppActivity c = player();
        invite(c, p[1]);
        assertTrue(Native.await(() -> showedToast("invited friend")));
        // The invited player is in a match, so its game gets no INVITATION_RECEIVED from c.
        assertEquals(0, count("INVITATION_RECEIVED " + id(c)));
        leave(p[0]);
        // PEER_LEFT is counted once: only the player left behind reports the other leaving.
        assertTrue(showedToast("enemy left room") && count("PEER_LEFT") == 1);
    }

    @Test
    public void pingsKeepThePeersDisconnectTimeUnderTwoSeconds() throws Exception {
        AppActivity[] p = quickGame();
        // 60 reports take about 3 s; without pings a player's time reaches 2 after 2 s.
        assertTrue(Native.await(() -> count("PING_DISCONNECT_TIME") >= 60));
        assertTrue(Native.received().stream().filter(s -> s.startsWith("PING"))
                .allMatch(s -> s.endsWith(" 0") || s.endsWith(" 1")));
        leave(p[0]);
    }

    @Test
    public void declinedInvitationClosesTheInvitersRoomAndAcceptedOneStartsTheMatch() throws Exception {
        AppActivity a = player(), b = player();
        invite(a, b);
        assertTrue(Native.awaitMessage("INVITATION_RECEIVED " + id(a)));
        b._gpgsMulti.declineInvite();
        // The decline closes a's room, and only a's game reports LEFT_ROOM, so the count is 1.
        assertTrue(Native.await(() -> count("LEFT_ROOM") == 1));
        // a's old waiting room screen is still queued; taking it off keeps give from answering a
        // stale screen later.
        next(a);
        invite(a, b);
        assertTrue(Native.await(() -> count("INVITATION_RECEIVED") == 2));
        b._gpgsMulti.acceptInvite();
        // Both accepted players' waiting rooms are answered OK, which lets the match begin.
        give(a, RESULT_OK, null);
        give(b, RESULT_OK, null);
        // The invitee gave no data yet, so it is asked for it.
        assertTrue(Native.awaitMessage("NEED_MY_INFO"));
        // The invitee's data [2] is sent only now, and the start then pairs it with the inviter's
        // [1].
        b._gpgsMulti.sendMyInfoWithPush(new byte[]{2});
        assertTrue(Native.await(() -> started("[1]", "[2]")));
        leave(a);
    }

    @Test
    public void acceptingAnInvitationDeclinedElsewhereDismissesTheWaitDialog() throws Exception {
        AppActivity a = player(), b = player();
        invite(a, b);
        assertTrue(Native.awaitMessage("INVITATION_RECEIVED " + id(a)));
        Intent inbox = Games.Invitations.getInvitationInboxIntent(b._gpgs.getApiClient());
        // The invitation is declined through the Games API directly, behind b's GPGSMultiplay, so
        // b's accept finds it gone.
        Games.RealTimeMultiplayer.declineInvitation(b._gpgs.getApiClient(),
                inbox.<Invitation>getParcelableArrayListExtra("invitations").get(0).getInvitationId());
        long n = count("TOUCH_RESTORE");
        b._gpgsMulti.acceptInvite();
        // The dialog check runs only after a new TOUCH_RESTORE, so the dismissal is checked after
        // accepting ends.
        assertTrue(Native.await(() -> count("TOUCH_RESTORE") > n && !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void invitationsFromTheLaunchIntentAndTheInboxAreJoined() throws Exception {
        AppActivity a = player();
        // Only create runs here, so the invitation can be put into the launch intent before start
        // signs b in.
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class, new Intent()).create();
        AppActivity b = c.get();
        invite(a, b);
        Intent pending = Games.Invitations.getInvitationInboxIntent(b._gpgs.getApiClient());
        b.getIntent().putExtra(Multiplayer.EXTRA_INVITATION, pending.<Invitation>getParcelableArrayListExtra("invitations").get(0));
        long n = count("SIGNIN");
        c.start();
        assertTrue(Native.await(() -> count("SIGNIN") > n));
        leave(a); // two leave: b joined at sign-in
        // Both players' pending screens from the first match are cleared from the queue before the
        // second invitation.
        next(a);
        next(b);
        invite(a, b);
        // The invitee opens the inbox with its own data [2]; answering with the invitation picks
        // that one to join.
        b._gpgsMulti.showInviteInbox(new byte[]{2});
        Intent inbox = next(b);
        Invitation inv = inbox.<Invitation>getParcelableArrayListExtra("invitations").get(0);
        shadowOf(b).receiveResult(inbox, RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, inv));
        Intent room = next(b);
        // A SYNCHRO packet shorter than its 5-byte header is dropped.
        Games.RealTimeMultiplayer.sendReliableMessage(b._gpgs.getApiClient(), null, new byte[]{0, 9},
                room.getStringExtra("room"), inv.getInviter().getParticipantId());
        give(a, RESULT_OK, null);
        shadowOf(b).receiveResult(room, RESULT_OK, null);
        assertTrue(Native.await(() -> started("[1]", "[2]")));
        leave(a);
    }

    @Test
    public void waitingRoomBackAndLeftRoomResultsLeaveAndSignalsSendNothingBeforeAPeerIsKnown() throws Exception {
        AppActivity a = player();
        GPGSMultiplay m = a._gpgsMulti;
        // These signals run outside any room and then alone in a room, before a peer exists to
        // receive them.
        Runnable signals = () -> {
            m.giveup();
            m.clearGame();
            m.failGame();
            m.readyForStart();
        };
        signals.run();
        // Leaving with no room reports no LEFT_ROOM: the first count checked, 1, comes from the
        // cancelled waiting room.
        m.leftGame();
        m.startQuickGame(new byte[]{1});
        Intent room = next(a);
        signals.run(); // in a room, still alone
        shadowOf(a).receiveResult(room, RESULT_CANCELED, null);
        assertTrue(Native.await(() -> count("LEFT_ROOM") == 1));
        m.startQuickGame(new byte[]{1});
        // A waiting room ending with RESULT_LEFT_ROOM leaves too, bringing LEFT_ROOM to 2.
        give(a, GamesActivityResultCodes.RESULT_LEFT_ROOM, null);
        assertTrue(Native.await(() -> count("LEFT_ROOM") == 2));
        assertTrue(showedToast("user cancel") && showedToast("exit waiting room"));
    }

    @Test
    public void levelsCompareByTheFirstDifferingByteAndEqualLevelsTie() throws Exception {
        // checkUserLevel only reads the two level fields, so the object can be built with null
        // arguments.
        GPGSMultiplay m = new GPGSMultiplay(null, null, null);
        // Bytes 0 are both 5 and bytes 1 are 3 against 9, so own 3 being lower gives 1; the 99s
        // and 0s after them are never compared.
        assertEquals(1, compare(m, new byte[]{5, 3, 99, 99}, new byte[]{5, 9, 0, 0}));
        assertEquals(-1, compare(m, new byte[]{5, 9, 0, 0}, new byte[]{5, 3, 99, 99}));
        assertEquals(0, compare(m, new byte[]{1, 2, 3, 4}, new byte[]{1, 2, 3, 4}));
    }

    /**
     * Both level arrays are private fields set by reflection, and checkUserLevel is called
     * directly, without a match.
     */
    private static int compare(GPGSMultiplay m, byte[] mine, byte[] peer) {
        ReflectionHelpers.setField(m, "_myUserLevel", mine);
        ReflectionHelpers.setField(m, "_enemyUserLevel", peer);
        return ReflectionHelpers.callInstanceMethod(m, "checkUserLevel");
    }

    /**
     * Each player starts a quick game with its own data, [1] or [2], and answering both waiting
     * rooms OK makes the match.
     */
    private static AppActivity[] quickGame() throws Exception {
        AppActivity a = player(), b = player();
        a._gpgsMulti.startQuickGame(new byte[]{1});
        b._gpgsMulti.startQuickGame(new byte[]{2});
        give(a, RESULT_OK, null);
        give(b, RESULT_OK, null);
        assertTrue(Native.await(() -> started("[1]", "[2]")));
        return new AppActivity[]{a, b};
    }

    // Each player got the other's data, with opposite first flags.
    private static boolean started(String x, String y) {
        List<String> r = Native.received();
        boolean f = r.contains("GAME_START true " + x + " " + y);
        return r.contains("GAME_START " + f + " " + x + " " + y) && r.contains("GAME_START " + !f + " " + y + " " + x);
    }

    private static AppActivity player() throws Exception {
        // SIGNIN is counted before building, so the wait holds for this player's sign-in even with
        // earlier players in the log.
        long n = count("SIGNIN");
        AppActivity x = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(Native.await(() -> count("SIGNIN") > n));
        return x;
    }

    private static void invite(AppActivity a, AppActivity b) throws Exception {
        a._gpgsMulti.showInvite(new byte[]{1});
        // The player picker is answered with b's player id, which sends the invitation to b.
        give(a, RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(List.of(id(b)))));
        assertTrue(Native.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null)); // its waiting room
    }

    private static void leave(AppActivity a) throws Exception {
        long n = count("LEFT_ROOM");
        a._gpgsMulti.leftGame();
        // Both players in the room log LEFT_ROOM, so one leave raises the count by two.
        assertTrue(Native.await(() -> count("LEFT_ROOM") == n + 2));
    }

    // Robolectric keeps one list of screens started for a result, for all activities, last first.
    // Results go to the activity given, by the request code of the screen's kind.
    private static Intent next(AppActivity x) throws Exception {
        // Waits for a queued screen, then removes it, so each call takes the next one.
        assertTrue(Native.await(() -> shadowOf(x).peekNextStartedActivityForResult() != null));
        return shadowOf(x).getNextStartedActivityForResult().intent;
    }

    private static void give(AppActivity x, int result, Intent data) throws Exception {
        shadowOf(x).receiveResult(next(x), result, data);
    }

    /**
     * A player's id is its api client's player id, the value the invitation picker returns.
     */
    private static String id(AppActivity x) {
        return x._gpgs.getApiClient().getPlayerId();
    }

    private static long count(String prefix) {
        return Native.received().stream().filter(s -> s.startsWith(prefix)).count();
    }
}
