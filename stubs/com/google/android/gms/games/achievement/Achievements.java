// Stand-in for the Play Games achievements API: each player's unlocked achievements, in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashSet;
import java.util.Set;

public class Achievements {
    public interface UpdateAchievementResult extends Result {
    }

    private final Set<String> mUnlocked = new HashSet<>();

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    public synchronized PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        boolean unlockedNow = mUnlocked.add(client.getPlayerId() + "/" + id);
        return result(unlockedNow ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED);
    }

    // Sets an incremental achievement's steps. The stand-in holds no achievement definitions, so
    // steps alone unlock nothing; an achievement that is already unlocked answers 3003.
    public synchronized PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int steps) {
        boolean unlocked = mUnlocked.contains(client.getPlayerId() + "/" + id);
        return result(unlocked ? GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED : GamesStatusCodes.STATUS_OK);
    }

    private static PendingResult<UpdateAchievementResult> result(int statusCode) {
        Status status = new Status(statusCode);
        return new PendingResult<>(() -> status);
    }
}
