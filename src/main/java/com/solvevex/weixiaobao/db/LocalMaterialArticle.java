/*
 * Maps one row of the local_material_article table through ORMLite annotations and lets the same
 * object pass between Android components as a Parcelable. Storage reads the annotated fields
 * directly. The parcel path copies every field in one fixed order: writeToParcel writes them, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. The two
 * paths are independent, so a field added only for storage needs its own write and read calls to
 * survive a parcel round trip.
 */
package com.solvevex.weixiaobao.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "local_material_article")
public class LocalMaterialArticle implements Parcelable {

    /**
     * Database-generated key that ORMLite fills in when the row is created, so a newly built
     * object holds 0 until it has been inserted.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    @DatabaseField(columnName = "news_id")
    private int newsId;

    @DatabaseField(columnName = "file_id")
    private int fileId;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "author")
    private String author;

    @DatabaseField(columnName = "cover_image")
    private String coverImage;

    /**
     * Kept as an int rather than a boolean; the getter and setter pass the number through
     * unchanged, so any meaning given to particular values lies with the callers.
     */
    @DatabaseField(columnName = "show_cover_pic")
    private int showCoverpic;

    @DatabaseField(columnName = "cdn_url")
    private String cdnUrl;

    //简要
    @DatabaseField(columnName = "digest")
    private String digest;

    @DatabaseField(columnName = "content")
    private String content;

    @DatabaseField(columnName = "source_url")
    private String sourceUrl;

    @DatabaseField(columnName = "open_comment")
    private int openComment;

    /**
     * The column is declared non-null, but as a primitive long this field always has a value: an
     * object whose setter was never called is stored with 0.
     */
    @DatabaseField(canBeNull = false, columnName = "create_time")
    private long createTime;

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors or other special objects are written, so no
        // content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // These calls define the parcel layout: five ints, seven strings and one long, 13 values
        // in all. The Parcel constructor must read the same values in exactly this order with
        // matching types; swapping two writes shifts every later read.
        out.writeInt(_id);
        out.writeInt(newsId);
        out.writeInt(fileId);
        out.writeString(title);
        out.writeString(author);
        out.writeString(coverImage);
        out.writeInt(showCoverpic);
        out.writeString(cdnUrl);
        out.writeString(digest);
        out.writeString(content);
        out.writeString(sourceUrl);
        out.writeInt(openComment);
        out.writeLong(createTime);
    }

    /**
     * ORMLite creates instances through a no-argument constructor when it maps query results, so
     * this one has to stay even though it is empty.
     */
    public LocalMaterialArticle() {

    }

    public LocalMaterialArticle(Parcel in) {
        // Mirrors writeToParcel value for value. A parcel carries no field names, so reading a
        // string where an int was written would misread everything after it.
        _id = in.readInt();
        newsId = in.readInt();
        fileId = in.readInt();
        title = in.readString();
        author = in.readString();
        coverImage = in.readString();
        showCoverpic = in.readInt();
        cdnUrl = in.readString();
        digest = in.readString();
        content = in.readString();
        sourceUrl = in.readString();
        openComment = in.readInt();
        createTime = in.readLong();
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild instances and arrays of this
     * type from a parcel, so its name and modifiers must not change.
     */
    public static final Creator<LocalMaterialArticle> CREATOR = new Creator<LocalMaterialArticle>() {
        @Override
        public LocalMaterialArticle[] newArray(int size) {
            return new LocalMaterialArticle[size];
        }

        @Override
        public LocalMaterialArticle createFromParcel(Parcel in) {
            return new LocalMaterialArticle(in);
        }
    };

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    /**
     * The accessors for fileId use a lower-case f (setfileId, getfileId), so callers must use
     * these exact names.
     */
    public void setfileId(int fileId) {
        this.fileId = fileId;
    }

    public int getfileId() {
        return fileId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getShowCoverpic() {
        return showCoverpic;
    }

    public void setShowCoverpic(int showCoverpic) {
        this.showCoverpic = showCoverpic;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public void setCdnUrl(String cdn_url) {
        this.cdnUrl = cdn_url;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getOpenComment() {
        return openComment;
    }

    public void setOpenComment(int openComment) {
        this.openComment = openComment;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
