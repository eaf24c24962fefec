/*
 * Process-wide singleton that holds the SDK's state. Persisted settings go through KeyValueStore:
 * ids, URL scheme, app version, device UUID, tokens, per-competition welcome flags and per-record
 * upload info. In-memory values live in fields: server status and sync time, restoredAt, the
 * current competition and rankings, the enabled flag, payload, label, alias and session index.
 * Most fields are guarded by lock and the session index by sessionLock, while some accessors take
 * no lock at all. setServerStatus must run before the time methods give server-shifted results,
 * and the SDK id doubles as the HMAC secret for signValue and signPayload.
 */
package co.brivonix.sdk.competition;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.brivonix.sdk.competition.model.Competition;
import co.brivonix.sdk.competition.model.RankItem;
import co.brivonix.sdk.competition.model.RecordInfo;
import co.brivonix.sdk.competition.model.ServerStatus;
import co.brivonix.sdk.storage.KeyValueStore;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SdkManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns the
     * same object.
     */
    @NonNull
    private static final SdkManager instance = new SdkManager();
    @NonNull
    public static final SdkManager getInstance() {
        return instance;
    }

    // 0:NOT_SYNCED 1:SYNCED
    public final int getSyncState() {
        synchronized (this.lock) {
            // Storing a null status through setServerStatus puts this back to 0.
            return serverStatus == null ? 0 : 1;
        }
    }
    /**
     * The stored id is also the HMAC secret that signValue and signPayload derive their key from,
     * so changing it changes every later signature.
     */
    public final void setSdkId(@NonNull Context context, @NonNull String value) {
        synchronized (this.lock) {
            KeyValueStore.putValue(context, KEY_SDKID, value);
        }
    }
    @NonNull
    public final String getSdkId(@NonNull Context context) {
        synchronized (this.lock) {
            return KeyValueStore.getValue(context, KEY_SDKID);
        }
    }
    public final void setSdkUrlScheme(@NonNull Context context, @NonNull String value) {
        synchronized (this.lock) {
            KeyValueStore.putValue(context, KEY_SDK_URL_SCHEME, value);
        }
    }
    @NonNull
    public final String getSdkUrlScheme(@NonNull Context context) {
        synchronized (this.lock) {
            return KeyValueStore.getValue(context, KEY_SDK_URL_SCHEME);
        }
    }
    public final void setAppVersion(@NonNull Context context, @NonNull String value) {
        synchronized (this.lock) {
            KeyValueStore.putValue(context, KEY_APP_VERSION, value);
        }
    }
    @NonNull
    public final String getAppVersion(@NonNull Context context) {
        synchronized (this.lock) {
            return KeyValueStore.getValue(context, KEY_APP_VERSION);
        }
    }
    public final String getOrCreateUuid(@NonNull Context context) {
        // The read, the empty check and the write happen under one lock, so two concurrent first
        // calls in this process return the same UUID. An empty stored value counts as missing and
        // is replaced.
        synchronized (this.lock) {
            String uuid = KeyValueStore.getValue(context, KEY_UUID);
            // Create new one and keys if not exists
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                KeyValueStore.putValue(context, KEY_UUID, uuid);
            }
            return uuid;
        }
    }
    /**
     * Returns true only when package "co.brivonix" is installed and reports exactly one signature;
     * the signature contents are not compared.
     */
    public final boolean isSignatureValid(@NonNull Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("co.brivonix", PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length == 1) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // package not installed
        }
        return false;
    }
    /**
     * True for any non-empty stored value; the token's contents are not checked. The token and
     * master-token accessors take no lock.
     */
    public final boolean hasLoginToken(@NonNull Context context) {
        return !TextUtils.isEmpty(KeyValueStore.getValue(context, KEY_LOGIN_TOKEN));
    }
    public final void setLoginToken(@NonNull Context context, @NonNull String value) {
        KeyValueStore.putValue(context, KEY_LOGIN_TOKEN, value);
    }
    @NonNull
    public final String getLoginToken(@NonNull Context context) {
        return KeyValueStore.getValue(context, KEY_LOGIN_TOKEN);
    }
    public final void setMasterToken(@NonNull Context context, @NonNull String value) {
        KeyValueStore.putValue(context, KEY_MASTER_TOKEN, value);
    }
    @NonNull
    public final String getMasterToken(@NonNull Context context) {
        return KeyValueStore.getValue(context, KEY_MASTER_TOKEN);
    }
    /**
     * Returns null when Mac rejects the algorithm or the derived key, since hmacSha256Hex catches
     * those and returns null.
     */
    @Nullable
    public final String signValue(@NonNull Context context, @NonNull String value) {
        String secret = getSdkId(context);
        return hmacSha256Hex(secret, value);
    }

    /**
     * syncTime is stored together with the status under one lock so getServerTimeOffset sees a
     * consistent pair.
     */
    public final void setServerStatus(@Nullable ServerStatus serverStatus, long syncTime) {
        synchronized (this.lock) {
            this.serverStatus = serverStatus;
            this.syncTime = syncTime;
        }
    }

    // serverStatus が null の場合 0 が返る
    public final long getServerTimeOffset() {
        long serverTimeOffset;
        synchronized (this.lock) {
            // syncState is read under the same lock as serverStatus, so both see the same status.
            int syncState = getSyncState();
            // For example, a server currentTime of 1000 stored with syncTime 990 gives an offset
            // of 10, which callers add to their local now.
            serverTimeOffset = (syncState & 1) > 0 ? serverStatus.getCurrentTime() - syncTime : 0;
        }
        return serverTimeOffset;
    }

    /**
     * getTierAt and getTimeToNextInterval compare restoredAt with offset plus the caller's now and
     * subtract the heal interval from it, so all three must share one clock and unit.
     */
    public final void setRestoredAt(long restoredAt) {
        synchronized (this.lock) {
            this.restoredAt = restoredAt;
        }
    }

    /**
     * Returns 3 once offset+now reaches restoredAt, 2 within one heal interval of it, 1 within
     * two, else 0; e.g. restoredAt 100, interval 10: 95 gives 2, 85 gives 1, 70 gives 0.
     */
    public final int getTierAt(long now) {
        int retval;
        // The offset is taken in its own locked call before restoredAt is read under the lock, so
        // the two reads are separate lock acquisitions.
        long serverTimeOffset = getServerTimeOffset();
        synchronized (this.lock) {
            long currentLinuxtime = serverTimeOffset + now;
            // The bands are tested from nearest to farthest and the first match wins. With
            // restoredAt 100 and interval 10, exactly 90 gives 2 and exactly 80 gives 1.
            if (currentLinuxtime >= this.restoredAt) {
                retval = 3;
            } else if (currentLinuxtime >= this.restoredAt - SdkManager.this.serverStatus.getHealIntervalSeconds()) {
                retval = 2;
            } else if (currentLinuxtime >= this.restoredAt - SdkManager.this.serverStatus.getHealIntervalSeconds() * 2) {
                retval = 1;
            } else {
                retval = 0;
            }
        }
        return retval;
    }

    public final long getTimeToNextInterval(long now) {
        long retval;
        long serverTimeOffset = getServerTimeOffset();
        synchronized (this.lock) {
            long currentLinuxtime = serverTimeOffset + now;
            // Exactly at restoredAt and past it both give 0. Before it, a distance that is an
            // exact multiple of the interval also gives 0, for example 20 with interval 10.
            if (currentLinuxtime >= this.restoredAt) {
                retval = 0;
            } else {
                // Seconds until the next interval boundary, counted back from restoredAt; e.g.
                // restoredAt 100, now 73, interval 10 gives 27 % 10 = 7. An interval of 0 throws
                // ArithmeticException.
                retval = (restoredAt - currentLinuxtime) % serverStatus.getHealIntervalSeconds();
            }
        }
        return retval;
    }

    /**
     * Returns 0 until a status is stored; after that it is the server's value, unscaled.
     */
    public final int getAdsProbability() {
        int retval;
        synchronized (this.lock) {
            retval = serverStatus == null ? 0 : serverStatus.getAdsProbability();
        }
        return retval;
    }
    /**
     * Competition.getLocalEndTime reads this singleton's offset, so the stored competition's local
     * end time shifts whenever setServerStatus changes the offset.
     */
    public final void setCompetition(@NonNull Competition competition) {
        synchronized (this.lock) {
            this.competition = competition;
        }
    }
    @Nullable
    public final Competition getCompetition() {
        synchronized (this.lock) {
            return this.competition;
        }
    }
    public final boolean isCompetitionWelcomeShown(@NonNull Context context, int competitionId) {
        // Stored per competition id. Boolean.parseBoolean gives false for null and for anything
        // other than "true" (ignoring case), so a competition never marked reads as not shown.
        return Boolean.parseBoolean(KeyValueStore.getValue(context, KEY1_ALREADY_SHOW_COMPETITION_WELCOME,
                String.valueOf(competitionId)));
    }
    public final void setCompetitionWelcomeShown(@NonNull Context context, int competitionId, boolean shown) {
        KeyValueStore.putValue(context, KEY1_ALREADY_SHOW_COMPETITION_WELCOME, String.valueOf(competitionId),
                shown ? "true" : "false");
    }
    public final void setMyRankItem(@Nullable RankItem myRankItem) {
        synchronized (this.lock) {
            this.myRankItem = myRankItem;
        }
    }
    @Nullable
    public final RankItem getMyRankItem() {
        synchronized (this.lock) {
            return this.myRankItem;
        }
    }
    /**
     * Keeps the caller's list reference, and getRankItems returns that same object, so changes
     * made through either side are shared.
     */
    public final void setRankItems(@NonNull List<RankItem> rankItems) {
        synchronized (this.lock) {
            this.rankItems = rankItems;
        }
    }
    @NonNull
    public final List<RankItem> getRankItems() {
        synchronized (this.lock) {
            return this.rankItems;
        }
    }
    /**
     * Returns the value the flag held before this call; the first call returns true because the
     * field starts true.
     */
    public final boolean setEnabled(boolean enabled) {
        synchronized (this.lock) {
            boolean prevValue = this.enabled;
            this.enabled = enabled;
            return prevValue;
        }
    }
    public final void setPayload(@NonNull String value) {
        this.payload = value;
    }
    @NonNull
    public final String getPayload() {
        return this.payload;
    }
    /**
     * Uses the same SDK-id-derived key as signValue, over whatever setPayload last stored. The
     * payload, label and alias accessors take no lock.
     */
    @Nullable
    public final String signPayload(@NonNull Context context) {
        String secret = getSdkId(context);
        return hmacSha256Hex(secret, this.payload);
    }

    /**
     * Derives the HMAC key by swapping certain digits in key for letters, then signs value with
     * HMAC-SHA256. The 32-byte digest comes back as 64 lowercase hex characters. Checked
     * exceptions from Mac are printed and the result is null.
     */
    @Nullable
    private String hmacSha256Hex(@NonNull String key, @NonNull String value)
    {
        String secret = key.replace("1", "g").replace("2", "k").replace("4", "g").replace("7", "i").replace("8", "d");
        // String.getBytes uses the platform default charset for both the key and the message.
        SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(value.getBytes());
            StringBuffer buf = new StringBuffer();
            for (byte o : rawHmac) {
                // Masking with 0xFF maps negative bytes to 0..255, and values below 16 get a
                // leading zero, so each byte gives exactly two digits: -1 becomes ff and 10
                // becomes 0a.
                int d = o & 0xFF;
                if (d < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(d));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Guarded by sessionLock rather than lock, so it never waits on the other state; the value is
     * -1 until the first set.
     */
    public void setSessionIndex(int value) {
        synchronized (this.sessionLock) {
            sessionIndex = value;
        }
    }
    public int getSessionIndex() {
        synchronized (this.sessionLock) {
            return sessionIndex;
        }
    }
    public final void setLabel(@Nullable String value) {
        this.label = value;
    }
    @Nullable
    public String getLabel() {
        return label;
    }
    /**
     * Each field is written in its own namespace under the record key. Null fields are skipped, so
     * they keep any value an earlier save stored. The uploading flag is always written, as "true"
     * or an empty string.
     */
    public final void saveRecordInfo(@NonNull Context context, @NonNull RecordInfo value) {
        if (value.getFilePath() != null) {
            KeyValueStore.putValue(context, KEY1_REC_INFO_FILE_PATH, value.getRecordKey(), value.getFilePath());
        }
        if (value.getCompetitionId() != null) {
            KeyValueStore.putValue(context, KEY1_REC_INFO_COMPETITION_ID, value.getRecordKey(), value.getCompetitionId());
        }
        if (value.getVideoId() != null) {
            KeyValueStore.putValue(context, KEY1_REC_INFO_VIDEO_ID, value.getRecordKey(), value.getVideoId());
        }
        if (value.getUploadUrl() != null) {
            KeyValueStore.putValue(context, KEY1_REC_INFO_UPLOAD_URL, value.getRecordKey(), value.getUploadUrl());
        }
        if (value.getRank() != null) {
            KeyValueStore.putValue(context, KEY1_REC_INFO_RANK, value.getRecordKey(), String.valueOf(value.getRank()));
        }
        KeyValueStore.putValue(context, KEY1_REC_INFO_UPLOADING, value.getRecordKey(), value.getUploading() ? "true" : "");
    }
    @NonNull
    public final RecordInfo loadRecordInfo(@NonNull Context context, @NonNull String key) {
        String filePath = KeyValueStore.getValue(context, KEY1_REC_INFO_FILE_PATH, key);
        String competitionId = KeyValueStore.getValue(context, KEY1_REC_INFO_COMPETITION_ID, key);
        String videoId = KeyValueStore.getValue(context, KEY1_REC_INFO_VIDEO_ID, key);
        String uploadUrl = KeyValueStore.getValue(context, KEY1_REC_INFO_UPLOAD_URL, key);
        String rankString = KeyValueStore.getValue(context, KEY1_REC_INFO_RANK, key);
        String uploading = KeyValueStore.getValue(context, KEY1_REC_INFO_UPLOADING, key);
        return new RecordInfo(key, filePath, competitionId, videoId, uploadUrl,
                TextUtils.isEmpty(rankString) ? null: Integer.valueOf(rankString),
                !TextUtils.isEmpty(uploading));
    }

    public final void setAlias(@NonNull String value) {
        this.alias = value;
    }
    @Nullable
    public final String getAlias() {
        return this.alias;
    }

    /**
     * Key names under which KeyValueStore persists values; the KEY1_ entries take a second
     * sub-key, a competition id or a record key. Renaming any of them leaves values already saved
     * under the old name unread.
     */
    private static final String KEY_SDKID = "KEY_SDKID";
    private static final String KEY_SDK_URL_SCHEME = "KEY_SDK_URL_SCHEME";
    private static final String KEY_APP_VERSION = "KEY_APP_VERSION";
    private static final String KEY_UUID = "KEY_UUID";
    private static final String KEY_LOGIN_TOKEN = "KEY_LOGIN_TOKEN";
    private static final String KEY_MASTER_TOKEN = "RKSDK_UDKEY_master_token";
    private static final String KEY1_ALREADY_SHOW_COMPETITION_WELCOME = "KEY1_ALREADY_SHOW_COMPETITION_WELCOME";
    private static final String KEY1_REC_INFO_FILE_PATH = "KEY1_REC_INFO_FILE_PATH";
    private static final String KEY1_REC_INFO_COMPETITION_ID = "KEY1_REC_INFO_COMPETITION_ID";
    private static final String KEY1_REC_INFO_VIDEO_ID = "KEY1_REC_INFO_VIDEO_ID";
    private static final String KEY1_REC_INFO_UPLOAD_URL = "KEY1_REC_INFO_UPLOAD_URL";
    private static final String KEY1_REC_INFO_RANK = "KEY1_REC_INFO_RANK";
    private static final String KEY1_REC_INFO_UPLOADING = "KEY1_REC_INFO_UPLOADING";

    /**
     * A zero-length array used only as a monitor. Nested entry from the same thread is allowed,
     * for example getServerTimeOffset calling getSyncState.
     */
    @NonNull
    private final Object[] lock = new Object[0];
    private long syncTime;
    @Nullable
    private ServerStatus serverStatus;
    private Competition competition;
    private RankItem myRankItem;
    private List<RankItem> rankItems = new ArrayList<>();
    private long restoredAt;
    private boolean enabled = true;
    private String payload = "";
    private int sessionIndex = -1;
    @Nullable
    private String label = null;
    @Nullable
    private String alias = null;
    @NonNull
    private final Object[] sessionLock = new Object[0];

    /**
     * Private, so the eager instance is the only one.
     */
    private SdkManager() {}
}
