/*
 * One row of table "temp_article": a published article the user picked (by its url) to combine
 * into a new multi-article material. The screens allow at most 8 rows and refuse a url that is
 * already stored; MixNewsActivity turns the rows into a News material and then clears them.
 */
package com.solvevex.weixiaobao.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "temp_article")
public class TempArticle {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    @DatabaseField(columnName = "url")
    private String url;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "cover_url")
    private String coverUrl;

    /** Milliseconds since the epoch. */
    @DatabaseField(columnName = "create_time")
    private long createTime;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads back from the database.
     */
    public TempArticle() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
