// Stand-in for the Play Games events API: increments are logged.
package com.google.android.gms.games.event;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Events {
    public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
        Log.i("Events", client.getPlayerId() + " increment " + eventId + " " + incrementAmount);
    }
}
