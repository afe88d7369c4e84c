/*
 * One row of table "news_relation": the sync state of one local News material (news_id) on one
 * official account (origin_id, the account's original id). msg_id is the appmsgid the material got
 * on the WeChat platform; status is 0 while the upload is under way and 10 once it is synced.
 * The articles of the uploaded copy are listed in NewsArticleRelation rows (news_relation_id).
 */
package com.solvevex.weixiaobao.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "news_relation")
public class NewsRelation {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    @DatabaseField(columnName = "origin_id")
    private String originId;

    @DatabaseField(columnName = "news_id")
    private int newsId;

    @DatabaseField(columnName = "msg_id")
    private int msgId;

    @DatabaseField(columnName = "status")
    private int status;

    /** Milliseconds since the epoch. */
    @DatabaseField(columnName = "create_time")
    private long createTime;

    /** Milliseconds since the epoch. */
    @DatabaseField(columnName = "update_time")
    private long updateTime;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads back from the database.
     */
    public NewsRelation() {
    }

    public int get_id() {
        return _id;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
