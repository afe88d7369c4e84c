/*
 * One row of table "news": a local (multi-)article material. Its articles are NewsArticle rows
 * that point back here through news_id, and its sync state per official account is kept in
 * NewsRelation rows. cloud_id links it to the copy uploaded to the app's cloud material store.
 * It is Parcelable so that the material list can hand a news item to the sync screens.
 */
package com.solvevex.weixiaobao.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "news")
public class News implements Parcelable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    /** Original id of the official account the material belongs to. */
    @DatabaseField(columnName = "original_username")
    private String originalUsername;

    /** Id of the material in the cloud store; empty or null when it was never uploaded. */
    @DatabaseField(columnName = "cloud_id")
    private String cloudId;

    /** The backend user id taken from the "user_id" setting when the material was made. */
    @DatabaseField(columnName = "user_id")
    private int userId;

    /** Milliseconds since the epoch. */
    @DatabaseField(columnName = "create_time")
    private long createTime;

    /** Milliseconds since the epoch. */
    @DatabaseField(columnName = "update_time")
    private long updateTime;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads back from the database.
     */
    public News() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected News(Parcel in) {
        _id = in.readInt();
        originalUsername = in.readString();
        cloudId = in.readString();
        userId = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(originalUsername);
        dest.writeString(cloudId);
        dest.writeInt(userId);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
    }

    public int get_id() {
        return _id;
    }

    public void setOriginalUsername(String originalUsername) {
        this.originalUsername = originalUsername;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
