// Stand-in for the result codes that the Play Games screens return.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    public static final int RESULT_LEFT_ROOM = 10005;

    private GamesActivityResultCodes() {
    }
}
