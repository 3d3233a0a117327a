// Stand-in for the Play Games leaderboards API: screens are Intents, submitted scores are logged.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Leaderboards {
    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }

    /**
     * Only logs the score, unlike the real client, which sends it to the leaderboard.
     */
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Log.i("Leaderboards", client.getPlayerId() + " submitScore " + leaderboardId + " " + score);
    }
}
