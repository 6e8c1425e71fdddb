// Stand-in for Google Play Games' SnapshotMetadataChange: the metadata a commit sets (here only the
// description), made with its Builder.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    private final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    /** The new description, or null to keep the old one. */
    public String getDescription() {
        return description;
    }

    /**
     * The real Builder also sets cover image, played time and progress.
     */
    public static final class Builder {
        private String description;

        public Builder() {
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
