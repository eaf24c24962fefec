/*
 * Immutable value for one recording, identified by recordKey; every other field is nullable except
 * the uploading flag. SdkManager.saveRecordInfo persists it field by field under recordKey, and
 * loadRecordInfo rebuilds it. A null field here is skipped on save and comes back as whatever was
 * stored before.
 */
package co.brivonix.sdk.competition.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class RecordInfo {
    @NonNull
    public final String getRecordKey() { return recordKey; }
    @Nullable
    public final String getFilePath() { return filePath; }
    @Nullable
    public final String getCompetitionId() { return competitionId; }
    @Nullable
    public final String getVideoId() { return videoId; }
    @Nullable
    public final String getUploadUrl() { return uploadUrl; }
    /**
     * Boxed, so null can mean no rank as distinct from 0; loadRecordInfo gives null when no rank
     * was stored.
     */
    @Nullable
    public final Integer getRank() { return rank; }
    public final boolean getUploading() { return uploading; }

    public RecordInfo(@NonNull String recordKey,
                      @Nullable String filePath,
                      @Nullable String competitionId,
                      @Nullable String videoId,
                      @Nullable String uploadUrl,
                      @Nullable Integer rank,
                      boolean uploading) {
        this.recordKey = recordKey;
        this.filePath = filePath;
        this.competitionId = competitionId;
        this.videoId = videoId;
        this.uploadUrl = uploadUrl;
        this.rank = rank;
        this.uploading = uploading;
    }
    @NonNull
    private final String recordKey;
    @Nullable
    private final String filePath;
    @Nullable
    private final String competitionId;
    @Nullable
    private final String videoId;
    @Nullable
    private final String uploadUrl;
    @Nullable
    private final Integer rank;
    private final boolean uploading;
}
