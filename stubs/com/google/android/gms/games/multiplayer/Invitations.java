// Stand-in for the Play Games invitations API: delivers invitations to the invited player's
// registered listener on the main looper, and keeps each player's pending ones for the inbox
// screen, whose Intent lists them under "invitations".
package com.google.android.gms.games.multiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Invitations {
    private final Map<String, OnInvitationReceivedListener> mListeners = new HashMap<>();
    private final Map<String, ArrayList<Invitation>> mPending = new HashMap<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public synchronized void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        mListeners.put(client.getPlayerId(), listener);
    }

    public synchronized Intent getInvitationInboxIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_INVITATIONS")
                .putParcelableArrayListExtra("invitations", new ArrayList<>(pending(client.getPlayerId())));
    }

    public synchronized void deliver(String playerId, Invitation invitation) {
        pending(playerId).add(invitation);
        OnInvitationReceivedListener listener = mListeners.get(playerId);
        if (listener != null) mMain.post(() -> listener.onInvitationReceived(invitation));
    }

    public synchronized void remove(String playerId, String invitationId) {
        pending(playerId).removeIf(invitation -> invitation.getInvitationId().equals(invitationId));
    }

    private ArrayList<Invitation> pending(String playerId) {
        return mPending.computeIfAbsent(playerId, id -> new ArrayList<>());
    }
}
