/*
 * Connects the activity to Google Play Games through GameHelper and reports results to native code
 * as AppActivity.MESSAGE ordinals through JNIManager. On sign-in success it sets the local
 * connected flag, notifies native code, starts loading the saved game, and then runs the action
 * requested through signIn, such as achievements, leaderboards, or a multiplayer start or invite
 * using the stored bytes. checkConnect gates the achievement, leaderboard, event and saved-game
 * calls. Loading and saving both use the snapshot named by currentSaveName on background tasks;
 * saving is refused until a load has read a snapshot, and again after onStop. A snapshot conflict
 * is resolved by keeping the more recently modified copy.
 */
package com.evvolia.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.GameHelper;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Random;

import org.cocos2dx.cpp.AppActivity;

public class GooglePlayService {
    private final String TAG = "GooglePlayService";
    public GameHelper _gameHelper = null;
    Activity _activity = null;

    /**
     * These request codes are passed to startActivityForResult so onActivityResult can tell the
     * Games screens apart.
     */
    private final int RC_ACHIEVEMENT = 1;
    private final int RC_LEADERBOARD = 2;
    private final int RC_LEADERBOARDS = 3;
    private final int RC_SAVEDGAMES = 4;

    /**
     * Load and save both use this name. onActivityResult replaces it with the snapshot picked or
     * created on the saved-games screen.
     */
    public String currentSaveName = "snapshotTemp";
    /**
     * Holds the data last given to saveSnapshot; writeSnapshot reads it later on the main thread.
     */
    private String _json = null;

    public GooglePlayService(Activity activity) {
        _activity = activity;
        // Requests both the games and the snapshot clients. AppActivity.DEBUG switches error
        // dialogs and debug logging on together.
        _gameHelper = new GameHelper(_activity, GameHelper.CLIENT_GAMES | GameHelper.CLIENT_SNAPSHOT);
        _gameHelper.setShowErrorDialogs(AppActivity.DEBUG);
        _gameHelper.enableDebugLog(AppActivity.DEBUG);

        GameHelper.GameHelperListener gameHelperListener = new GameHelper.GameHelperListener()
        {
            @Override
            public void onSignInSucceeded() {
                Log("Google Sign in success");
                _isConnect = true;
                // TOUCH_RESTORE is sent on both sign-in outcomes, before the sign-in or sign-out
                // message.
                JNIManager.receive(AppActivity.MESSAGE.TOUCH_RESTORE.ordinal());
                JNIManager.receive(AppActivity.MESSAGE.SIGNIN.ordinal());

                AppActivity.Instance._gpgsMulti.onSigninSuccess();

                //Load saveGamed
                loadFromSnapshot();

                // _signinWith holds the MESSAGE ordinal passed to signIn, so the requested screen
                // or game opens only after the connection exists. It is reset to 0 on both
                // outcomes.
                if(_signinWith == AppActivity.MESSAGE.SHOW_ACHIEVEMENTS.ordinal()) {
                    showAchievements();
                }
                else if(_signinWith == AppActivity.MESSAGE.SHOW_LEADERBOARDS.ordinal()) {
                    showLeaderboards();
                }
                else if(_signinWith == AppActivity.MESSAGE.MULTIPLAY.ordinal()) {
                    // The quick-game path clears _gameData after using it; the two invite paths
                    // pass it on and leave it set.
                    if(_gameData != null) {
                        AppActivity.Instance._gpgsMulti.startQuickGame(_gameData);
                        _gameData = null;
                    }
                }
                else if(_signinWith == AppActivity.MESSAGE.SHOW_INVITE.ordinal())
                {
                    AppActivity.Instance._gpgsMulti.showInvite(_gameData);
                }
                else if(_signinWith == AppActivity.MESSAGE.SHOW_INVITE_INBOX.ordinal())
                {
                    AppActivity.Instance._gpgsMulti.showInviteInbox(_gameData);
                }
                _signinWith = 0;
            }

            @Override
            public void onSignInFailed() {
                Log("Sign in failed");
                JNIManager.receive(AppActivity.MESSAGE.TOUCH_RESTORE.ordinal());
                JNIManager.receive(AppActivity.MESSAGE.SIGNOUT.ordinal());
                _isConnect = false;
                _signinWith = 0;
            }
        };
        _gameHelper.setup(gameHelperListener);
    }

    public void onStop()
    {
        // Saving stays refused until readSavedGame runs again after a later successful load.
        _isSavedGameSaveAble = false;
        if(_gameHelper == null) return;
        _gameHelper.onStop();
    }

    public void onStart(Activity activity)
    {
        if(_gameHelper == null) return;
        if(activity == null) return;
        _gameHelper.onStart(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GameHelper gets every result first so it can handle its own sign-in resolution codes;
        // the snapshot and reconnect checks follow.
        if(_gameHelper != null)
            _gameHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SAVEDGAMES) {
            if (data != null) {
                // An existing save picked on the screen keeps its unique name. Choosing a new one
                // creates a random name with the "snapshotTemp-" prefix, and the next load and
                // save use it.
                if (data.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) {
                    SnapshotMetadata snapshotMetadata = data.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
                    currentSaveName = snapshotMetadata.getUniqueName();
                } else if (data.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) {
                    // Create a new snapshot named with a unique string
                    String unique = new BigInteger(281, new Random()).toString(13);
                    currentSaveName = "snapshotTemp-" + unique;
                }
            }
        }
        else if((requestCode == RC_LEADERBOARD || requestCode == RC_ACHIEVEMENT || requestCode == RC_LEADERBOARDS) && resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
        {
            // Returned when the user signed out from the Games screens. The local state is
            // disconnected to match.
            setDisconnect();
        }
    }

    public int _signinWith = 0;
    byte[] _gameData = null;

    /**
     * Only records the pending action and data here; onSignInSucceeded performs the action, and
     * sign-in must start on the UI thread.
     */
    public void signIn(int signinWith, byte[] gameData)
    {
        _signinWith = signinWith;
        _gameData = gameData;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _gameHelper.beginUserInitiatedSignIn();
            }
        });
    }

    public void signOut()
    {
        _gameHelper.signOut();
        // Native code is told SIGNOUT right after the request, without waiting for any result.
        JNIManager.receive(AppActivity.MESSAGE.SIGNOUT.ordinal());
    }

    public void setDisconnect()
    {
        _isConnect = false;
        // Clears the local flag as well as the client, so checkConnect fails even if the client
        // could reconnect on its own.
        _gameHelper.getApiClient().disconnect();
        JNIManager.receive(AppActivity.MESSAGE.SIGNOUT.ordinal());
    }

    private boolean _isConnect = false;

    public boolean checkConnect()
    {
        // Both conditions are needed: the flag is set only by the sign-in listener, while the
        // client's connection can drop on its own.
        if(_gameHelper.getApiClient().isConnected() == false || _isConnect == false){
            return false;
        }

        return true;
    }

    public void showAchievements()
    {
        if(!checkConnect())return;

        _activity.startActivityForResult(Games.Achievements.getAchievementsIntent(_gameHelper.getApiClient()), RC_ACHIEVEMENT);
    }

    public void unlockAchievement(final String achiID) {
        if(!checkConnect())return;

        // Native code is notified for either an unlocked or an OK status; any other status is
        // ignored.
        Games.Achievements.unlockImmediate(_gameHelper.getApiClient(), achiID).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
            @Override
            public void onResult(Achievements.UpdateAchievementResult result) {
                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED){
                    JNIManager.callbackAchievement(achiID);
                }
                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                    JNIManager.callbackAchievement(achiID);
                }
            }
        });
    }

    public void setStepsAchievement(final String achiID, int steps)
    {
        if(!checkConnect())return;

        // Non-positive step counts are ignored. Only an unlocking update is reported, so
        // intermediate progress produces no callback.
        if(steps <= 0) return;
        Games.Achievements.setStepsImmediate(_gameHelper.getApiClient(), achiID, steps).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
            @Override
            public void onResult(Achievements.UpdateAchievementResult result) {
                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED){
                    JNIManager.callbackAchievement(achiID);
                }
            }
        });
    }

    public void showLeaderboard(String leaderboardId)
    {
        if(!checkConnect())return;

        _activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(_gameHelper.getApiClient(), leaderboardId), RC_LEADERBOARD);
    }
    public void showLeaderboards()
    {
        if(!checkConnect())return;

        _activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(_gameHelper.getApiClient()), RC_LEADERBOARDS);
    }

    public void submitLeaderboard(String leaderboardId, long score)
    {
        if(!checkConnect())return;

        // Sent without a result callback, so failures are not reported.
        Games.Leaderboards.submitScore(_gameHelper.getApiClient(), leaderboardId, score);
    }

    public void showQuest()
    {
        if(!checkConnect())return;
    }

    public void submitEvent(String eventId, int amount)
    {
        if(!checkConnect())return;

        Games.Events.increment(_gameHelper.getApiClient(), eventId, amount);
    }

    ///////////////// Save game//////////////////
    private boolean _isSavedGameSaveAble = false;
    /**
     * Three checks run in order: there must be data, a connection, and a finished load.
     */
    public void saveSnapshot(String json) {
        if(json == null)
        {
            Log("json data is null");
            return;
        }
        if(!checkConnect())
        {
            Log("GPGS is disconnected");
            return;
        }
        if(_isSavedGameSaveAble == false)
        {
            Log("can not save able, load not finished");
            return;
        }

        // writeSnapshot reads this field only after the background open completes, so it writes
        // whatever value was stored last.
        _json = json;

        new AsyncTask<Void, Void, Snapshot>() {
            @Override
            protected Snapshot doInBackground(Void... voids) {
                Snapshots.OpenSnapshotResult result = null;
                try {
                    // The true flag makes the open create the snapshot if it does not exist. await
                    // blocks, which is why this runs in doInBackground.
                    result = Games.Snapshots.open(
                            _gameHelper.getApiClient(),
                            currentSaveName, true).await();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Null when the open threw. The result is processed here too, since resolving a
                // conflict also waits for the service.
                if (result == null) {
                    Log("Error snapshot open result is null");
                    return null;
                }
                Snapshot currSnapshot = processSnapshotOpenResult(result, 0);
                if (currSnapshot == null) {
                    Log("Error opening shnapshot: " + result.toString());
                }
                return currSnapshot;
            }

            @Override
            protected void onPostExecute(Snapshot currSnapshot) {
                if (currSnapshot != null) {
                    // The write and commit start on the main thread once the open has finished.
                    // The returned string is only logged.
                    Log(writeSnapshot(currSnapshot));
                }
            }
        }.execute();
    }

    public String writeSnapshot(Snapshot snapshot)
    {
        // Returns "" without writing when there is no data or no snapshot.
        if(_json == null)
        {
            return "";
        }

        if(snapshot == null)
        {
            return "";
        }

        try {
            Log("write snapshot : " + _json);
            // Encodes with the platform default charset, the same one readSavedGame uses to
            // decode.
            snapshot.getSnapshotContents().writeBytes(_json.getBytes());

            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                    .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                    .build();

            Games.Snapshots.commitAndClose(_gameHelper.getApiClient(), snapshot, metadataChange).setResultCallback(new ResultCallback<Snapshots.CommitSnapshotResult>() {
                @Override
                public void onResult(Snapshots.CommitSnapshotResult commitSnapshotResult) {
                    Log("commit result : " + commitSnapshotResult.getStatus().getStatusCode());
                    // Native code hears about the save only when the commit returns OK; other
                    // statuses are only logged.
                    if(commitSnapshotResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
                    {
                        JNIManager.receive(AppActivity.MESSAGE.SAVE_SAVEDGAME.ordinal());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }

        return snapshot.toString();
    }

    public void loadFromSnapshot()
    {
        if(!checkConnect())
        {
            Log("loadFromSnapshot disconnect gamehelper");
            return;
        }
        // Runs on a background task because open().await blocks until the service answers.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... arg0) {
                try {
                    Snapshots.OpenSnapshotResult open = Games.Snapshots.open(_gameHelper.getApiClient(), currentSaveName,
                            true).await();

                    Snapshot snapshot = processSnapshotOpenResult(open, 0);
                    if(snapshot != null) {
                        try {
                            readSavedGame(snapshot);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Only read here, so it is closed without a commit.
                        Games.Snapshots.discardAndClose(_gameHelper.getApiClient(), snapshot);
                    }

                    // Reports the status of the first open, even when a conflict was resolved
                    // afterwards.
                    return open.getStatus().getStatusCode();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Any exception is reported as not found, which onPostExecute logs.
                return GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND;
            }

            @Override
            protected void onPostExecute(Integer status) {
                // Only these three statuses produce a log line; OK and all other codes are silent.
                if(status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND)
                    Log("Error: snapshot not found");
                else if(status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
                    Log("Error: Snapshot contents unvailable");
                else if(status == GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE)
                    Log("Error: Snapshot folder unvaliable");
            }
        }.execute();
    }

    private void readSavedGame(Snapshot snapshot) throws IOException
    {
        try
        {
            String data = new String(snapshot.getSnapshotContents().readFully());
            Log("Read data: " + data);

            // The decoded text goes to native code under the LOAD_SAVEDGAME message.
            JNIManager.receiveChar(AppActivity.MESSAGE.LOAD_SAVEDGAME.ordinal(), data);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Saving is enabled once a read has been attempted, even if the read threw inside the try
        // above.
        _isSavedGameSaveAble = true;
    }

    /**
     * Returns the snapshot to use, or null for any status other than OK, contents unavailable or
     * conflict. On contents unavailable the snapshot is still returned. A conflict is resolved
     * with the service, waiting for it, so this runs off the main thread.
     */
    Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {
        int status = result.getStatus().getStatusCode();
        Log("Save Result status: " + status);

        if (status == GamesStatusCodes.STATUS_OK) {
            return result.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
            return result.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            Log("Conflict !!");
            Snapshot snapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();

            // Keep the most recently modified snapshot
            Snapshot resolvedSnapshot = null;
            // Ties go to the opened snapshot. For example, timestamps 1000 and 2000 choose the
            // conflicting copy, which is the newer one.
            if (snapshot.getMetadata().getLastModifiedTimestamp()
                    >= conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                resolvedSnapshot = snapshot;
            } else {
                resolvedSnapshot = conflictSnapshot;
            }

            // The service keeps the conflict until it is told the resolution, which opens the
            // snapshot again; that open may report a newer conflict in turn.
            Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(
                    _gameHelper.getApiClient(), result.getConflictId(), resolvedSnapshot).await();
            // The result of the resolution is processed again, so a chain of conflicts is resolved
            // one after another.
            return processSnapshotOpenResult(resolveResult, retryCount + 1);

        } else {
            return null;
        }
    }

    //////////////////////////////////////////////

    public GoogleApiClient getApiClient() {
        return _gameHelper.getApiClient();
    }

    public String getInvitationId()
    {
        return _gameHelper.getInvitationId();
    }

    private void Log(String msg)
    {
        // Logs only when AppActivity.DEBUG is set.
        if(AppActivity.DEBUG)Log.d(TAG, msg);
    }

    private void toast(String str)
    {
        Toast.makeText(_activity, str, Toast.LENGTH_SHORT).show();
    }

    private void debugToast(String str)
    {
    }
}
