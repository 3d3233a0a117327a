// Stand-in for Play services' GoogleApiClient: the connection of one player to Play Games.
// Each client is its own player; the stand-in services key their in-memory state by player id.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class GoogleApiClient {
    private static final AtomicInteger sPlayers = new AtomicInteger();

    private final Context mContext;
    private final String mPlayerId = "player" + sPlayers.incrementAndGet();
    private volatile boolean mConnected = false;

    public GoogleApiClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public Context getContext() {
        return mContext;
    }
}
