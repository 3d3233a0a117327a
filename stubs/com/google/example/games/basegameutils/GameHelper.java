// Stand-in for the Play Games samples' GameHelper: signs one player in and out through its own
// GoogleApiClient. Sign-in always succeeds here; results reach the listener on the main looper.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

public class GameHelper {
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_SNAPSHOT = 0x08;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final Activity mActivity;
    private final GoogleApiClient mClient;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GameHelperListener mListener;
    private boolean mDebugLog = false;
    // Cleared by an explicit sign-out, so the next start does not sign in on its own.
    private boolean mConnectOnStart = true;

    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        mClient = new GoogleApiClient(activity);
    }

    // Sign-in never fails in this stand-in, so there is no error dialog to show.
    public void setShowErrorDialogs(boolean show) {
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
    }

    public void onStart(Activity activity) {
        if (mConnectOnStart) connect();
    }

    public void onStop() {
        mClient.disconnect();
    }

    // This stand-in starts no sign-in screen of its own, so no activity result is its.
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public void beginUserInitiatedSignIn() {
        mConnectOnStart = true;
        connect();
    }

    public void signOut() {
        mConnectOnStart = false;
        mClient.disconnect();
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public String getInvitationId() {
        Intent intent = mActivity.getIntent();
        Invitation invitation = intent == null ? null : intent.getParcelableExtra(Multiplayer.EXTRA_INVITATION);
        return invitation == null ? null : invitation.getInvitationId();
    }

    private void connect() {
        mHandler.post(() -> {
            mClient.connect();
            if (mDebugLog) Log.d("GameHelper", mClient.getPlayerId() + " signed in");
            mListener.onSignInSucceeded();
        });
    }
}
