/*
 * Immutable ranking entry built from server JSON. It converts back to a JSONObject holding a
 * subset of its fields and is Parcelable, so it can pass through Android Parcels. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them: the ints, the friend
 * flag as 0/1, the strings, then videoStatus as a Serializable. A field added or reordered must
 * change both methods together.
 */
package co.brivonix.sdk.competition.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.brivonix.sdk.log.Trace;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RankItem implements Parcelable {
    public final int getPlayerId() { return this.playerId; }
    public final int getPlayerRank() { return this.playerRank; }
    public final String getPlayerName() { return this.playerName; }
    public final String getProfImageSrc() { return this.profImageSrc; }
    public final String getScoreString() { return this.scoreString; }
    public final String getVideoSrc() { return videoSrc; }
    public final String getThumbnailImgSrc() { return thumbnailImgSrc; }
    @Nullable
    public final Integer getVideoStatus() { return videoStatus; }

    public RankItem(@NonNull JSONObject json) {
        //好友申請済
        isFriend = json.optBoolean("is_friend");

        //ユーザID
        Trace.assertFalse("player_id must be not nil", json.isNull("player_id"));
        playerId = json.optInt("player_id");

        //ユーザ名
        Trace.assertFalse("player_name must be not nil", json.isNull("player_name"));
        playerName = json.optString("player_name");

        String profImage = null;
        // player_img_src is checked second, so it wins when both image fields are non-null. With
        // neither present, profImageSrc stays null after the assertion.
        if(!json.isNull("fb_prof_img_src")) {
            profImage = json.optString("fb_prof_img_src");
        }
        if(!json.isNull("player_img_src")) {
            profImage = json.optString("player_img_src");
        }

        Trace.assertNotNull("mProfImageSrc must be not nil", profImage);
        profImageSrc = profImage;

        //スコア文字列
        Trace.assertFalse("score_string must be not nil", json.isNull("score_string"));
        scoreString = json.optString("score_string");

        //スコア数値
        Trace.assertFalse("score must be not nil", json.isNull("score"));
        score = json.optInt("score");

        //最終更新UnixTime
        Trace.assertFalse("update_at_unixtime must be not nil", json.isNull("update_at_unixtime"));
        updateAtUnixtime = json.optInt("update_at_unixtime");

        //順位
        playerRank = json.optInt("player_rank");
        // 動画ID
        videoId = json.optString("video_id");
        //サムネイルURL
        thumbnailImgSrc = json.optString("thumbnail_img_src");

        videoSrc = json.optString("video_src");

        developerPayload = json.optString("developer_payload", "");

        // A missing key and an explicit JSON null both leave videoStatus null, which lets callers
        // tell them apart from a real status of 0.
        if(json.has("video_status")) {
            if(json.isNull("video_status")) {
                videoStatus = null;
            } else {
                videoStatus = json.optInt("video_status");
            }
        } else {
            videoStatus = null;
        }
    }

    /**
     * Writes eight fields. Profile image, video id and URL, friend flag and video status are not
     * included.
     */
    @NonNull
    public JSONObject toJson() {
       Map<String, Object> keys = new HashMap<String, Object>();
       keys.put("player_id", playerId);
       keys.put("player_name", playerName);
       keys.put("player_rank", playerRank);
       keys.put("score", score);
       keys.put("score_string", scoreString);
       keys.put("thumbnail_img_src", thumbnailImgSrc);
       keys.put("update_at_unixtime", updateAtUnixtime);
       keys.put("developer_payload", developerPayload);
       return new JSONObject(keys);
    }

    // Parcelable
    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(playerId);
        dest.writeInt(playerRank);
        dest.writeInt(score);
        dest.writeInt(updateAtUnixtime);
        dest.writeInt(isFriend ? 1 : 0);
        dest.writeString(playerName);
        dest.writeString(profImageSrc);
        dest.writeString(scoreString);
        dest.writeString(videoId);
        dest.writeString(videoSrc);
        dest.writeString(thumbnailImgSrc);
        dest.writeString(developerPayload);
        // A null Integer is written and read back as null, so an absent status survives a Parcel
        // round trip.
        dest.writeSerializable(videoStatus);
    }
    private RankItem(Parcel in) {
        playerId = in.readInt();
        playerRank = in.readInt();
        score = in.readInt();
        updateAtUnixtime = in.readInt();
        isFriend = in.readInt() == 1;
        playerName = in.readString();
        profImageSrc = in.readString();
        scoreString = in.readString();
        videoId = in.readString();
        videoSrc = in.readString();
        thumbnailImgSrc = in.readString();
        developerPayload = in.readString();
        videoStatus = (Integer) in.readSerializable();
    }
    /**
     * Android finds this public static field by the name CREATOR when unparceling, so the name
     * must stay.
     */
    public static final Parcelable.Creator<RankItem> CREATOR
            = new RankItemCreator();

    private static final class RankItemCreator implements Parcelable.Creator<RankItem> {
        @Override
        public RankItem createFromParcel(Parcel in) {
            return new RankItem(in);
        }

        @Override
        public RankItem[] newArray(int size) {
            return new RankItem[size];
        }
    }

    private final int playerId;
    private final int playerRank;
    private final String playerName;
    private final String profImageSrc;
    private final String scoreString;
    private final int score;
    private final int updateAtUnixtime;
    private final boolean isFriend;
    // 動画ID
    private final String videoId;
    // 動画URL
    private final String videoSrc;
    // サムネイルURL
    private final String thumbnailImgSrc;
    // developer payload
    private final String developerPayload;
    @Nullable
    private final Integer videoStatus;
}
