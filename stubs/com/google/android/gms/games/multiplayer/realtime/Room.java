// Stand-in for a Play Games real-time room; its members are kept by RealTimeMultiplayer.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * Room is a concrete class here, unlike Play Games, where Room is an interface that also gives the
 * room's status, creator and variant.
 */
public class Room {
    static final class Member {
        final Participant mParticipant;
        final GoogleApiClient mClient;
        final RoomConfig mConfig;

        Member(Participant participant, GoogleApiClient client, RoomConfig config) {
            mParticipant = participant;
            mClient = client;
            mConfig = config;
        }
    }

    private final String mRoomId;
    final boolean mAutoMatching;
    final List<Member> mMembers = new ArrayList<>();

    Room(String roomId, boolean autoMatching) {
        mRoomId = roomId;
        mAutoMatching = autoMatching;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public synchronized ArrayList<Participant> getParticipants() {
        ArrayList<Participant> participants = new ArrayList<>();
        for (Member member : mMembers) participants.add(member.mParticipant);
        return participants;
    }

    public synchronized ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Member member : mMembers) ids.add(member.mParticipant.getParticipantId());
        return ids;
    }

    public synchronized String getParticipantId(String playerId) {
        for (Member member : mMembers)
            if (member.mParticipant.getPlayerId().equals(playerId)) return member.mParticipant.getParticipantId();
        return null;
    }
}
