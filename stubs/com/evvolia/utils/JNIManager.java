// Stand-in for the native game's JNI entry points, which its C++ code implements. Each logs what the
// native game receives, under the tag "JNIManager", with the message's AppActivity.MESSAGE name.
package com.evvolia.utils;

import android.util.Log;

import org.cocos2dx.cpp.AppActivity;

import java.util.Arrays;

public class JNIManager {
    private static final String TAG = "JNIManager";

    public static void receive(int message) {
        Log.i(TAG, name(message));
    }

    public static void receiveChar(int message, String text) {
        Log.i(TAG, name(message) + " " + text);
    }

    public static void receiveData(int message, byte[] data) {
        Log.i(TAG, name(message) + " " + Arrays.toString(data));
    }

    public static void gameStart(boolean isFirst, byte[] myData, byte[] enemyData) {
        Log.i(TAG, "GAME_START " + isFirst + " " + Arrays.toString(myData) + " " + Arrays.toString(enemyData));
    }

    public static void callbackAchievement(String achievementId) {
        Log.i(TAG, "ACHIEVEMENT " + achievementId);
    }

    private static String name(int message) {
        return AppActivity.MESSAGE.values()[message].name();
    }
}
