// Stand-in for a message received in a Play Games real-time room.
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {
    private final byte[] mMessageData;

    RealTimeMessage(byte[] messageData) {
        mMessageData = messageData;
    }

    public byte[] getMessageData() {
        return mMessageData;
    }
}
