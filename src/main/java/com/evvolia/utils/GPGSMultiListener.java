package com.evvolia.utils;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.List;

/**
 * Receives what happens in a real-time match run by GPGSMultiplay. Methods may be called from the
 * match's worker thread as well as from the UI thread.
 */
public interface GPGSMultiListener {
    void showToast(GPGSMultiplay.TOAST_TYPE type);

    void touchRestore();

    void needMyInfo();

    void gameStart(boolean isFirst, byte[] myData, byte[] enemyData);

    void onRealTimeReceive(byte[] data);

    void giveup();

    void gameClear();

    void gameFailed();

    void readyForStart();

    void pingDisconnectTime(int seconds);

    void onLeftRoom(int statusCode, String roomId);

    void onPeerJoined(Room room, List<String> participantIds);

    void onPeerLeft(Room room, List<String> participantIds);

    void onPeersDisconnected(Room room, List<String> participantIds);

    void onInvitationReceived(Invitation invitation);
}
