// Stand-in for the contents of a Play Games saved game.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] mData;

    SnapshotContents(byte[] data) {
        mData = data.clone();
    }

    public byte[] readFully() {
        return mData.clone();
    }

    public boolean writeBytes(byte[] content) {
        mData = content.clone();
        return true;
    }
}
