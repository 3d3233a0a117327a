/*
 * Builds every helper in onCreate; the later lifecycle methods, result forwarding and callbacks
 * dereference these fields, so they depend on onCreate having run. The multiplayer helper takes
 * the Play Games helper, and this activity acts as the listener for multiplayer, purchases and
 * rewarded ads. Every callback becomes a MESSAGE ordinal sent through JNIManager. Numbers and
 * names go as strings where there is data, while peer and room events send only the ordinal.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.evvolia.googleinapp.GoogleInapp;
import com.evvolia.googleinapp.GooglePurchaseCallback;
import com.evvolia.utils.Admob;
import com.evvolia.utils.GPGSMultiListener;
import com.evvolia.utils.GPGSMultiplay;
import com.evvolia.utils.GooglePlayService;
import com.evvolia.utils.JNIManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.Room;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.List;

/**
 * The game's activity: creates the Play Games, multiplayer, ads and in-app purchase parts, forwards
 * the activity's lifecycle and results to them, and hands their events to the native game through
 * JNIManager.
 */
public class AppActivity extends Cocos2dxActivity implements GPGSMultiListener, GooglePurchaseCallback, Admob.adRewardListenerCallback {
    public static final boolean DEBUG = true;

    /**
     * Messages to the native game, sent by their ordinal.
     */
    public enum MESSAGE {
        /**
         * The ordinal is the value the native side receives, so adding or reordering constants
         * changes the numbers. TOUCH_RESTORE is 0, INAPP_PRICE_INFO 22 and REWARDED 26.
         */
        TOUCH_RESTORE,
        SIGNIN,
        SIGNOUT,
        SHOW_ACHIEVEMENTS,
        SHOW_LEADERBOARDS,
        MULTIPLAY,
        SHOW_INVITE,
        SHOW_INVITE_INBOX,
        SAVE_SAVEDGAME,
        LOAD_SAVEDGAME,
        NEED_MY_INFO,
        REALTIME_RECEIVE,
        GIVEUP,
        GAME_CLEAR,
        GAME_FAILED,
        READY_FOR_START,
        PING_DISCONNECT_TIME,
        LEFT_ROOM,
        PEER_JOINED,
        PEER_LEFT,
        PEERS_DISCONNECTED,
        INVITATION_RECEIVED,
        INAPP_PRICE_INFO,
        PURCHASE_FINISHED,
        PURCHASE_CONSUMED,
        REWARD_AD_LOADED,
        REWARDED
    }

    static final String GAME_ID = "hexapuzzle";
    static final String GAME_TYPE = "android";
    /**
     * The order matters because purchase callbacks name products by their index here;
     * purchaseFinished(1) means hexapuzzle.hint50.
     */
    static final String[] PRODUCT_IDS = { "hexapuzzle.hint10", "hexapuzzle.hint50", "hexapuzzle.hint100" };

    // Google's sample ad unit ids, which serve test ads only.
    static final String BANNER_AD_ID = "ca-app-pub-3940256099942544/6300978111";
    static final String MIDDLE_AD_ID = "ca-app-pub-3940256099942544/6300978111";
    static final String FULL_AD_ID = "ca-app-pub-3940256099942544/1033173712";
    static final String REWARD_AD_ID = "ca-app-pub-3940256099942544/5224354917";
    // The banner's height in the game's design resolution, and that resolution's height.
    static final int BANNER_HEIGHT = 100;
    static final int REFERENCE_HEIGHT = 1280;

    /**
     * Set to the newest activity in onCreate and not cleared here.
     */
    public static AppActivity Instance = null;

    public GooglePlayService _gpgs = null;
    public GPGSMultiplay _gpgsMulti = null;
    public Admob _admob = null;
    public GoogleInapp _inapp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        _gpgs = new GooglePlayService(this);
        // Gets the Play Games helper it plays through and this activity as its GPGSMultiListener.
        _gpgsMulti = new GPGSMultiplay(this, _gpgs, this);
        _admob = new Admob(this);
        // The consent request starts as soon as Admob exists; the ad units are created later in
        // init_admob.
        _admob.consentRequest();
        _inapp = new GoogleInapp(this, GAME_ID, GAME_TYPE, PRODUCT_IDS, this);
    }

    /**
     * Called by Admob once ads may be requested.
     */
    public void init_admob() {
        _admob.createBannerAd(AdSize.BANNER, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, BANNER_AD_ID, BANNER_HEIGHT, REFERENCE_HEIGHT);
        // MIDDLE_AD_ID is the same unit id as BANNER_AD_ID, so both banners log under one id.
        _admob.createMiddleAd(AdSize.MEDIUM_RECTANGLE, Gravity.CENTER, MIDDLE_AD_ID, null);
        _admob.createFullAd(FULL_AD_ID);
        // Reward events come back to this activity as onRewardedAdLoaded and onRewarded.
        _admob.createRewardAd(REWARD_AD_ID, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _gpgs.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        _gpgs.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _admob.resume();
    }

    @Override
    protected void onPause() {
        // Ads pause before the superclass pauses, the reverse of onResume, which resumes them
        // after.
        _admob.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The ad and purchase helpers are torn down before super.onDestroy.
        _admob.destroy();
        _inapp.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all three helpers, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
        _gpgs.onActivityResult(requestCode, resultCode, data);
        _gpgsMulti.onActivityResult(requestCode, resultCode, data);
        _inapp.onActivityResult(requestCode, resultCode, data);
    }

    // GPGSMultiListener

    @Override
    public void showToast(final GPGSMultiplay.TOAST_TYPE type) {
        // Listener methods may run on the match's worker thread, so the toast is posted to the UI
        // thread. Its text comes from the enum name: a constant SOME_TYPE shows "some type".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.this, type.name().toLowerCase().replace('_', ' '), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void touchRestore() {
        JNIManager.receive(MESSAGE.TOUCH_RESTORE.ordinal());
    }

    @Override
    public void needMyInfo() {
        JNIManager.receive(MESSAGE.NEED_MY_INFO.ordinal());
    }

    @Override
    public void gameStart(boolean isFirst, byte[] myData, byte[] enemyData) {
        JNIManager.gameStart(isFirst, myData, enemyData);
    }

    @Override
    public void onRealTimeReceive(byte[] data) {
        JNIManager.receiveData(MESSAGE.REALTIME_RECEIVE.ordinal(), data);
    }

    @Override
    public void giveup() {
        JNIManager.receive(MESSAGE.GIVEUP.ordinal());
    }

    @Override
    public void gameClear() {
        JNIManager.receive(MESSAGE.GAME_CLEAR.ordinal());
    }

    @Override
    public void gameFailed() {
        JNIManager.receive(MESSAGE.GAME_FAILED.ordinal());
    }

    @Override
    public void readyForStart() {
        JNIManager.receive(MESSAGE.READY_FOR_START.ordinal());
    }

    @Override
    public void pingDisconnectTime(int seconds) {
        // The number goes as a decimal string; 15 seconds is sent as "15".
        JNIManager.receiveChar(MESSAGE.PING_DISCONNECT_TIME.ordinal(), String.valueOf(seconds));
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        JNIManager.receiveChar(MESSAGE.LEFT_ROOM.ordinal(), roomId);
    }

    @Override
    public void onPeerJoined(Room room, List<String> participantIds) {
        JNIManager.receive(MESSAGE.PEER_JOINED.ordinal());
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantIds) {
        JNIManager.receive(MESSAGE.PEER_LEFT.ordinal());
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participantIds) {
        JNIManager.receive(MESSAGE.PEERS_DISCONNECTED.ordinal());
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // Only the inviter's display name is passed on as the payload.
        JNIManager.receiveChar(MESSAGE.INVITATION_RECEIVED.ordinal(), invitation.getInviter().getDisplayName());
    }

    // GooglePurchaseCallback

    @Override
    public void inappPriceInfo(String prices) {
        JNIManager.receiveChar(MESSAGE.INAPP_PRICE_INFO.ordinal(), prices);
    }

    @Override
    public void purchaseFinished(int idx) {
        // The product index goes as a decimal string; "2" means hexapuzzle.hint100.
        JNIManager.receiveChar(MESSAGE.PURCHASE_FINISHED.ordinal(), String.valueOf(idx));
    }

    @Override
    public void purchaseConsumed(int idx) {
        JNIManager.receiveChar(MESSAGE.PURCHASE_CONSUMED.ordinal(), String.valueOf(idx));
    }

    // Admob.adRewardListenerCallback

    @Override
    public void onRewardedAdLoaded() {
        JNIManager.receive(MESSAGE.REWARD_AD_LOADED.ordinal());
    }

    @Override
    public void onRewarded(int amount) {
        // The reward amount is sent as a decimal string.
        JNIManager.receiveChar(MESSAGE.REWARDED.ordinal(), String.valueOf(amount));
    }
}
