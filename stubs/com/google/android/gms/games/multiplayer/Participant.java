// Stand-in for a participant of a Play Games real-time room.
package com.google.android.gms.games.multiplayer;

public class Participant {
    private final String mParticipantId;
    private final String mPlayerId;
    private volatile boolean mConnectedToRoom = false;

    public Participant(String participantId, String playerId) {
        mParticipantId = participantId;
        mPlayerId = playerId;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    // Players have no profile in this stand-in, so the display name is the player id.
    public String getDisplayName() {
        return mPlayerId;
    }

    public boolean isConnectedToRoom() {
        return mConnectedToRoom;
    }

    public void setConnectedToRoom(boolean connected) {
        mConnectedToRoom = connected;
    }
}
