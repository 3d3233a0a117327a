// Stand-in for the Play Games saved games API: snapshots kept in memory per player and name.
// A commit made from a snapshot that is no longer the stored one is kept beside it, and the next
// open reports the two as a conflict (its id is the snapshot's name); committing a snapshot opened
// from a conflict, as resolveConflict does, resolves it.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Snapshots {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    public interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();

        String getConflictId();

        Snapshot getConflictingSnapshot();
    }

    public interface CommitSnapshotResult extends Result {
    }

    // Stored versions per "player/name"; two versions are a conflict.
    private final Map<String, List<Snapshot>> mStored = new HashMap<>();
    private long mLastModified = 0;

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
        String key = client.getPlayerId() + "/" + fileName;
        List<Snapshot> stored = mStored.get(key);
        if (stored == null) {
            if (!createIfNotFound) return openResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null);
            stored = new ArrayList<>();
            stored.add(new Snapshot(new SnapshotMetadata(fileName, nextTimestamp()), new byte[0], null));
            mStored.put(key, stored);
        }
        Snapshot snapshot = stored.get(0).openedFrom(stored);
        if (stored.size() == 1) return openResult(GamesStatusCodes.STATUS_OK, snapshot, null);
        return openResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, snapshot, stored.get(1).openedFrom(stored));
    }

    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        String name = snapshot.getMetadata().getUniqueName();
        List<Snapshot> stored = mStored.get(client.getPlayerId() + "/" + name);
        Snapshot committed = new Snapshot(new SnapshotMetadata(name, nextTimestamp()), snapshot.getSnapshotContents().readFully(), null);
        if (snapshot.mOpenedFrom.containsAll(stored)) stored.clear();
        stored.add(committed);
        Status status = new Status(GamesStatusCodes.STATUS_OK);
        return new PendingResult<>(() -> status);
    }

    // Stores the chosen snapshot as the resolution and opens it again.
    public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        commitAndClose(client, snapshot, null);
        return open(client, conflictId, false);
    }

    // An open snapshot holds nothing in this in-memory service, so there is nothing to release.
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
    }

    private long nextTimestamp() {
        mLastModified = Math.max(mLastModified + 1, System.currentTimeMillis());
        return mLastModified;
    }

    private static PendingResult<OpenSnapshotResult> openResult(int statusCode, Snapshot snapshot, Snapshot conflicting) {
        Status status = new Status(statusCode);
        return new PendingResult<>(new OpenSnapshotResult() {
            public Status getStatus() {
                return status;
            }

            public Snapshot getSnapshot() {
                return snapshot;
            }

            public String getConflictId() {
                return conflicting == null ? null : conflicting.getMetadata().getUniqueName();
            }

            public Snapshot getConflictingSnapshot() {
                return conflicting;
            }
        });
    }
}
