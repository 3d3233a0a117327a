// Stand-in for a message received in a Play Games real-time room.
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {
    private final String mSenderParticipantId;
    private final byte[] mMessageData;

    RealTimeMessage(String senderParticipantId, byte[] messageData) {
        mSenderParticipantId = senderParticipantId;
        mMessageData = messageData;
    }

    public String getSenderParticipantId() {
        return mSenderParticipantId;
    }

    public byte[] getMessageData() {
        return mMessageData;
    }
}
