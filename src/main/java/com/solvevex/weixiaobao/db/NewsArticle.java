/*
 * One row of table "news_article": one article of a local News material. news_id is the owning
 * News row and index the article's position in it (0 is the lead article); the screens read a
 * material's articles ordered by index. It is Parcelable so that an article can be passed to the
 * detail screen and inside a LocalMaterialItem.
 */
package com.solvevex.weixiaobao.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "news_article")
public class NewsArticle implements Parcelable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    @DatabaseField(columnName = "news_id")
    private int newsId;

    /** Id of the matching article in the cloud store; empty when not tied to one. */
    @DatabaseField(columnName = "cloud_article_id")
    private String cloudArticleId;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "author")
    private String author;

    @DatabaseField(columnName = "digest")
    private String digest;

    @DatabaseField(columnName = "content")
    private String content;

    /** Local path of the cover image. */
    @DatabaseField(columnName = "cover_image")
    private String coverImage;

    /** Cover image URL on the WeChat CDN. */
    @DatabaseField(columnName = "cdn_url")
    private String cdnUrl;

    /** 1 when the cover is also shown inside the article body. */
    @DatabaseField(columnName = "show_cover_pic")
    private int showCoverpic;

    /** The "read original" link. */
    @DatabaseField(columnName = "source_url")
    private String sourceUrl;

    /** URL of the published article the material was grabbed from. */
    @DatabaseField(columnName = "article_url")
    private String articleUrl;

    /** Position within the News material; the column is literally named "index". */
    @DatabaseField(columnName = "index")
    private int index;

    /** Milliseconds since the epoch. */
    @DatabaseField(columnName = "create_time")
    private long createTime;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads back from the database.
     */
    public NewsArticle() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected NewsArticle(Parcel in) {
        _id = in.readInt();
        newsId = in.readInt();
        cloudArticleId = in.readString();
        title = in.readString();
        author = in.readString();
        digest = in.readString();
        content = in.readString();
        coverImage = in.readString();
        cdnUrl = in.readString();
        showCoverpic = in.readInt();
        sourceUrl = in.readString();
        articleUrl = in.readString();
        index = in.readInt();
        createTime = in.readLong();
    }

    public static final Creator<NewsArticle> CREATOR = new Creator<NewsArticle>() {
        @Override
        public NewsArticle createFromParcel(Parcel in) {
            return new NewsArticle(in);
        }

        @Override
        public NewsArticle[] newArray(int size) {
            return new NewsArticle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeInt(newsId);
        dest.writeString(cloudArticleId);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(digest);
        dest.writeString(content);
        dest.writeString(coverImage);
        dest.writeString(cdnUrl);
        dest.writeInt(showCoverpic);
        dest.writeString(sourceUrl);
        dest.writeString(articleUrl);
        dest.writeInt(index);
        dest.writeLong(createTime);
    }

    public int get_id() {
        return _id;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public void setCloudArticleId(String cloudArticleId) {
        this.cloudArticleId = cloudArticleId;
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

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    public int getShowCoverpic() {
        return showCoverpic;
    }

    public void setShowCoverpic(int showCoverpic) {
        this.showCoverpic = showCoverpic;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
