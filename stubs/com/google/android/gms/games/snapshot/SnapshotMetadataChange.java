// Stand-in for the metadata change committed with a Play Games saved game. The stand-in keeps no
// description; a commit sets the new modification time itself.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public static final class Builder {
        public Builder setDescription(String description) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
