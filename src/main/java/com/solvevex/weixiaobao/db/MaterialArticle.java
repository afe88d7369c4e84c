/*
 * Maps one row of the material_article table for ORMLite and doubles as a Parcelable so an article
 * can be passed between Android components. Compared with LocalMaterialArticle it keeps the file
 * id as a String and adds app id, category, reprint, message type, cover id, writer id and reward
 * fields. Storage reads the annotated fields directly. The parcel path copies all 19 fields
 * through writeToParcel and back through the Parcel constructor, which CREATOR calls, in one
 * shared order that differs from the declaration order.
 */
package com.solvevex.weixiaobao.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "material_article")
public class MaterialArticle implements Parcelable {

    /**
     * Database-generated key that ORMLite assigns on insert; a new object holds 0 until then.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    /**
     * Read and written through getNewsId and setNewsId; this class has no accessors named after
     * appId.
     */
    @DatabaseField(columnName = "app_id")
    private String appId;

    /**
     * Stored as text here, unlike the int file_id of local_material_article, so setfileId and
     * getfileId take and return a String.
     */
    @DatabaseField(columnName = "file_id")
    private String fileId;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "author")
    private String author;

    @DatabaseField(columnName = "cover_image")
    private String coverImage;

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

    @DatabaseField(columnName = "article_category")
    private String articleCategory;

    @DatabaseField(columnName = "is_reprint")
    private int isReprint;

    /**
     * These columns are declared non-null; coverId starts empty so a draft without a cover can be stored.
     */
    @DatabaseField(canBeNull = false, columnName = "msg_type")
    private int msgType;

    /**
     * Being primitives, msgType and createTime always hold a number, 0 when never set, so they
     * always give their non-null columns a value.
     */
    @DatabaseField(canBeNull = false, columnName = "create_time")
    private long createTime;

    @DatabaseField(canBeNull = false, columnName = "cover_id")
    private String coverId = "";

    @DatabaseField(columnName = "writerid")
    private String writerid;
    /**
     * Kept as an int, not a boolean; the getter and setter pass it through unchanged.
     */
    @DatabaseField(columnName = "can_reward")
    private int can_reward;

    public int getCan_reward() {
        return can_reward;
    }

    public void setCan_reward(int can_reward) {
        this.can_reward = can_reward;
    }

    public String getWriterid() {
        return writerid;
    }

    public void setWriterid(String writerid) {
        this.writerid = writerid;
    }

    public String getCoverId() {
        return coverId;
    }

    /**
     * Accepts null, which would leave the non-null cover_id column without a value; callers should
     * pass an empty string instead of null.
     */
    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel layout of six ints, twelve strings and one long. articleCategory is written
        // before openComment, and can_reward before writerid, which differs from the declaration
        // order. The reader follows this write order, not the field list, and both sides must
        // change together.
        out.writeInt(_id);
        out.writeString(appId);
        out.writeString(fileId);
        out.writeString(title);
        out.writeString(author);
        out.writeString(coverImage);
        out.writeInt(showCoverpic);
        out.writeString(cdnUrl);
        out.writeString(digest);
        out.writeString(content);
        out.writeString(sourceUrl);
        out.writeString(articleCategory);
        out.writeInt(openComment);
        out.writeInt(isReprint);
        out.writeLong(createTime);
        out.writeInt(msgType);
        out.writeString(coverId);
        out.writeInt(can_reward);
        out.writeString(writerid);

    }

    /**
     * Required by ORMLite, which builds instances through a no-argument constructor when it maps
     * query results.
     */
    public MaterialArticle() {

    }

    public MaterialArticle(Parcel in) {
        // Reads back in exactly the order and types used by writeToParcel; any mismatch shifts
        // every later value.
        _id = in.readInt();
        appId = in.readString();
        fileId = in.readString();
        title = in.readString();
        author = in.readString();
        coverImage = in.readString();
        showCoverpic = in.readInt();
        cdnUrl = in.readString();
        digest = in.readString();
        content = in.readString();
        sourceUrl = in.readString();
        articleCategory = in.readString();
        openComment = in.readInt();
        isReprint = in.readInt();
        createTime = in.readLong();
        msgType = in.readInt();
        // readString returns null when null was written, so a copy rebuilt from a parcel can hold
        // a null coverId even though the field starts as an empty string.
        coverId = in.readString();
        can_reward = in.readInt();
        writerid = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances and arrays from
     * a parcel.
     */
    public static final Creator<MaterialArticle> CREATOR = new Creator<MaterialArticle>() {
        @Override
        public MaterialArticle[] newArray(int size) {
            return new MaterialArticle[size];
        }

        @Override
        public MaterialArticle createFromParcel(Parcel in) {
            return new MaterialArticle(in);
        }
    };

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Returns the appId field, because this class has no separate newsId field.
     */
    public String getNewsId() {
        return appId;
    }

    public void setNewsId(String appId) {
        this.appId = appId;
    }

    public void setfileId(String fileId) {
        this.fileId = fileId;
    }

    public String getfileId() {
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

    public String getArticleCategory() {
        return articleCategory;
    }

    public void setArticleCategory(String articleCategory) {
        this.articleCategory = articleCategory;
    }

    public int getIsReprint() {
        return isReprint;
    }

    public void setIsReprint(int isReprint) {
        this.isReprint = isReprint;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
