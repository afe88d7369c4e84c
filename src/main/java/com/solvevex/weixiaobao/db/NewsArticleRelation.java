/*
 * Maps one row of news_article_relation for ORMLite. Each row holds two integer ids, a file id, a
 * cover image string, an index and a creation time. It is also Parcelable so a row can be passed
 * between Android components: writeToParcel and the Parcel constructor, reached via CREATOR, copy
 * all seven fields in one shared order that must stay in step.
 */
package com.solvevex.weixiaobao.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "news_article_relation")
public class NewsArticleRelation implements Parcelable {

    /**
     * Database-generated key that ORMLite fills in on insert; it stays 0 before that.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    @DatabaseField(columnName = "news_relation_id")
    private int newsRelationId;

    @DatabaseField(columnName = "news_article_id")
    private int newsArticleId;

    @DatabaseField(columnName = "file_id")
    private int fileId;

    @DatabaseField(columnName = "cover_image")
    private String coverImage;

    @DatabaseField(columnName = "index")
    private int index;

    /**
     * The column is non-null, and the primitive long always supplies a value, 0 if never set.
     */
    @DatabaseField(canBeNull = false, columnName = "create_time")
    private long createTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Layout of five ints, one string and one long, in declaration order. The Parcel
        // constructor below reads them back identically.
        out.writeInt(_id);
        out.writeInt(newsRelationId);
        out.writeInt(newsArticleId);
        out.writeInt(fileId);
        out.writeString(coverImage);
        out.writeInt(index);
        out.writeLong(createTime);
    }

    /**
     * ORMLite needs this no-argument constructor to create instances when mapping query results.
     */
    public NewsArticleRelation() {

    }

    public NewsArticleRelation(Parcel in) {
        _id = in.readInt();
        newsRelationId = in.readInt();
        newsArticleId = in.readInt();
        fileId = in.readInt();
        coverImage = in.readString();
        index = in.readInt();
        createTime = in.readLong();
    }

    /**
     * Android looks up this public static CREATOR field by name to unparcel instances and arrays.
     */
    public static final Creator<NewsArticleRelation> CREATOR = new Creator<NewsArticleRelation>() {
        @Override
        public NewsArticleRelation[] newArray(int size) {
            return new NewsArticleRelation[size];
        }

        @Override
        public NewsArticleRelation createFromParcel(Parcel in) {
            return new NewsArticleRelation(in);
        }
    };

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getNewsRelationId() {
        return newsRelationId;
    }

    public void setNewsRelationId(int newsRelationId) {
        this.newsRelationId = newsRelationId;
    }

    public int getNewsArticleId() {
        return newsArticleId;
    }

    public void setNewsArticleId(int newsArticleId) {
        this.newsArticleId = newsArticleId;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
