// Stand-in for the Play Games room configuration: the listeners of one client and whom it plays.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Values sit in package-private fields with no getters, unlike Play Games, whose RoomConfig gives
 * them through getInvitationId, getInvitedPlayerIds and getAutoMatchCriteria.
 */
public class RoomConfig {
    final RoomUpdateListener mRoomUpdateListener;
    final RealTimeMessageReceivedListener mMessageListener;
    final RoomStatusUpdateListener mStatusListener;
    final String mInvitationId;
    final ArrayList<String> mInvitees;
    final Bundle mAutoMatchCriteria;

    private RoomConfig(Builder builder) {
        mRoomUpdateListener = builder.mRoomUpdateListener;
        mMessageListener = builder.mMessageListener;
        mStatusListener = builder.mStatusListener;
        mInvitationId = builder.mInvitationId;
        mInvitees = builder.mInvitees;
        mAutoMatchCriteria = builder.mAutoMatchCriteria;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static final class Builder {
        private final RoomUpdateListener mRoomUpdateListener;
        private RealTimeMessageReceivedListener mMessageListener;
        private RoomStatusUpdateListener mStatusListener;
        private String mInvitationId;
        private final ArrayList<String> mInvitees = new ArrayList<>();
        private Bundle mAutoMatchCriteria;

        private Builder(RoomUpdateListener listener) {
            mRoomUpdateListener = listener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            mMessageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            mStatusListener = listener;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            mInvitationId = invitationId;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            mInvitees.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            mAutoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
