// Stand-in for a Play Games saved game: its metadata and contents, and the stored versions it was
// opened from.
package com.google.android.gms.games.snapshot;

import java.util.ArrayList;
import java.util.List;

public class Snapshot {
    private final SnapshotMetadata mMetadata;
    private final SnapshotContents mContents;
    final List<Snapshot> mOpenedFrom;

    Snapshot(SnapshotMetadata metadata, byte[] contents, List<Snapshot> openedFrom) {
        mMetadata = metadata;
        mContents = new SnapshotContents(contents);
        mOpenedFrom = openedFrom;
    }

    Snapshot openedFrom(List<Snapshot> stored) {
        return new Snapshot(mMetadata, mContents.readFully(), new ArrayList<>(stored));
    }

    public SnapshotMetadata getMetadata() {
        return mMetadata;
    }

    public SnapshotContents getSnapshotContents() {
        return mContents;
    }
}
