// Stand-in for the Play Games real-time multiplayer service, routing within this process: auto-match
// pairs two waiting clients of the same app into one room, invitations go through Games.Invitations,
// a room connects once two participants are in, and messages are copied to the recipient's listener.
// Every callback is posted to the main looper, as the real client delivers them.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room.Member;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeMultiplayer {
    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    /**
     * A room always connects at two members, whatever the invitees or auto-match criteria ask for,
     * unlike the real service, which sizes the room from them.
     */
    private static final int ROOM_SIZE = 2;

    private final Map<String, Room> mRooms = new HashMap<>();
    private final Map<String, Room> mInvitedRooms = new HashMap<>();
    private final Map<String, String> mInvitedPlayers = new HashMap<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private int mNextId = 0;

    public synchronized void create(GoogleApiClient client, RoomConfig config) {
        boolean autoMatching = config.mAutoMatchCriteria != null;
        Room room = autoMatching && config.mInvitees.isEmpty() ? waitingRoom(client) : null;
        if (room == null) {
            room = new Room("room" + ++mNextId, autoMatching);
            mRooms.put(room.getRoomId(), room);
        }
        Member inviter = enter(room, client, config);
        Room created = room;
        mMain.post(() -> config.mRoomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, created));
        for (String playerId : config.mInvitees) {
            String invitationId = "invitation" + ++mNextId;
            mInvitedRooms.put(invitationId, room);
            mInvitedPlayers.put(invitationId, playerId);
            Games.Invitations.deliver(playerId, new Invitation(invitationId, inviter.mParticipant));
        }
        connectWhenFull(room);
    }

    public synchronized void join(GoogleApiClient client, RoomConfig config) {
        Room room = mInvitedRooms.remove(config.mInvitationId);
        String invitedPlayer = mInvitedPlayers.remove(config.mInvitationId);
        if (room == null) {
            mMain.post(() -> config.mRoomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, null));
            return;
        }
        Games.Invitations.remove(invitedPlayer, config.mInvitationId);
        enter(room, client, config);
        mMain.post(() -> config.mRoomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room));
        connectWhenFull(room);
    }

    public synchronized void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        Room room = mRooms.get(roomId);
        Member leaver = room == null ? null : member(room, client);
        if (leaver == null) {
            mMain.post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, roomId));
            return;
        }
        synchronized (room) {
            room.mMembers.remove(leaver);
        }
        leaver.mParticipant.setConnectedToRoom(false);
        if (room.mMembers.isEmpty()) mRooms.remove(roomId);
        mMain.post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
        List<String> left = Collections.singletonList(leaver.mParticipant.getParticipantId());
        for (Member member : room.mMembers) {
            RoomStatusUpdateListener status = member.mConfig.mStatusListener;
            mMain.post(() -> {
                status.onPeerLeft(room, left);
                status.onPeersDisconnected(room, left);
            });
        }
    }

    public synchronized void declineInvitation(GoogleApiClient client, String invitationId) {
        Room room = mInvitedRooms.remove(invitationId);
        String invitedPlayer = mInvitedPlayers.remove(invitationId);
        if (room == null) return;
        Games.Invitations.remove(invitedPlayer, invitationId);
        // Peers get the decliner's player id here, where the real listener receives participant
        // ids.
        List<String> declined = Collections.singletonList(client.getPlayerId());
        for (Member member : room.mMembers)
            mMain.post(() -> member.mConfig.mStatusListener.onPeerDeclined(room, declined));
    }

    // Returns the message's token, or -1 when the sender or the recipient is not in the room.
    public synchronized int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback,
                                                byte[] messageData, String roomId, String recipientParticipantId) {
        Room room = mRooms.get(roomId);
        Member sender = room == null ? null : member(room, client);
        Member recipient = null;
        if (room != null)
            for (Member member : room.mMembers)
                if (member.mParticipant.getParticipantId().equals(recipientParticipantId)) recipient = member;
        if (sender == null || recipient == null) return -1;
        int token = ++mNextId;
        RealTimeMessage message = new RealTimeMessage(messageData.clone());
        RealTimeMessageReceivedListener listener = recipient.mConfig.mMessageListener;
        mMain.post(() -> listener.onRealTimeMessageReceived(message));
        if (callback != null)
            mMain.post(() -> callback.onRealTimeMessageSent(GamesStatusCodes.STATUS_OK, token, recipientParticipantId));
        return token;
    }

    /**
     * minParticipantsToStart is ignored and the Intent carries only the room id, while the real
     * waiting room uses that number to decide when play may start.
     */
    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent("com.google.android.gms.games.SHOW_WAITING_ROOM").putExtra("room", room.getRoomId());
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        return new Intent("com.google.android.gms.games.SELECT_OPPONENTS")
                .putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
    }

    // An auto-matching room of the same app where another player waits alone.
    private Room waitingRoom(GoogleApiClient client) {
        for (Room room : mRooms.values()) {
            if (!room.mAutoMatching || room.mMembers.size() != 1) continue;
            // Only a client on the same application context with another player id can pair here,
            // unlike the real service, which matches players across devices.
            GoogleApiClient waiting = room.mMembers.get(0).mClient;
            if (waiting.getContext() == client.getContext() && !waiting.getPlayerId().equals(client.getPlayerId()))
                return room;
        }
        return null;
    }

    private Member enter(Room room, GoogleApiClient client, RoomConfig config) {
        Member entering = new Member(new Participant("p" + ++mNextId, client.getPlayerId()), client, config);
        List<String> joined = Collections.singletonList(entering.mParticipant.getParticipantId());
        for (Member member : room.mMembers)
            mMain.post(() -> member.mConfig.mStatusListener.onPeerJoined(room, joined));
        synchronized (room) {
            room.mMembers.add(entering);
        }
        return entering;
    }

    private void connectWhenFull(Room room) {
        if (room.mMembers.size() < ROOM_SIZE) return;
        for (Member member : room.mMembers) member.mParticipant.setConnectedToRoom(true);
        for (Member member : room.mMembers) {
            List<String> peers = new ArrayList<>(room.getParticipantIds());
            peers.remove(member.mParticipant.getParticipantId());
            RoomConfig config = member.mConfig;
            mMain.post(() -> {
                config.mStatusListener.onConnectedToRoom(room);
                config.mStatusListener.onPeersConnected(room, peers);
                config.mRoomUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
            });
        }
    }

    private static Member member(Room room, GoogleApiClient client) {
        for (Member member : room.mMembers)
            if (member.mClient == client) return member;
        return null;
    }
}
