/*
 * Read figures of one published article, table "single_article_total_data". The WeChat
 * appmsganalysis reply (total_article_data.list) is parsed into it with Gson, so the JSON fields
 * keep the reply's key names (msgid, title, publish_date, target_user, int_page_read_user,
 * share_user). The data screens add the account (original_username), the day the row was fetched
 * (update_date, the cache stamp) and the open rates they computed, and keep the rows as a cache:
 * a re-fetched msgid replaces its old row.
 * The detail screen also uses the class for one point of a daily line (ref_date with that day's
 * readers and sharers).
 */
package com.solvevex.weixiaobao.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "single_article_total_data")
public class SingleArticleTotalData {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    /** Original id of the official account the article belongs to. */
    @DatabaseField(columnName = "original_username")
    private String original_username;

    /** "<appmsgid>_<position>", e.g. "2650000001_2" for the second article of a send. */
    @DatabaseField(columnName = "msgid")
    private String msgid;

    @DatabaseField(columnName = "title")
    private String title;

    /** yyyy-MM-dd; the cache queries compare it as text. */
    @DatabaseField(columnName = "publish_date")
    private String publish_date;

    /** Users the article was delivered to. */
    @DatabaseField(columnName = "target_user")
    private int target_user;

    /** Users who opened the article. */
    @DatabaseField(columnName = "int_page_read_user")
    private int int_page_read_user;

    @DatabaseField(columnName = "share_user")
    private int share_user;

    /** yyyy-MM-dd of a daily figure. */
    @DatabaseField(columnName = "ref_date")
    private String ref_date;

    /** yyyy-MM-dd of the day the row was last fetched. */
    @DatabaseField(columnName = "update_date")
    private String update_date;

    /** int_page_read_user / target_user in percent. */
    @DatabaseField(columnName = "open_probability")
    private double openProbability;

    /** 1 when another article in the same position was sent on the same day. */
    @DatabaseField(columnName = "send_two")
    private int sendTwo;

    /** Mean open rate of the two same-day sends, used when sendTwo is 1. */
    @DatabaseField(columnName = "avg_open_probability")
    private double avgOpenProbability;

    /**
     * ORMLite and Gson need a no-argument constructor.
     */
    public SingleArticleTotalData() {
    }

    public void setOriginal_username(String original_username) {
        this.original_username = original_username;
    }

    public String getMsgid() {
        return msgid;
    }

    public String getTitle() {
        return title;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public int getTarget_user() {
        return target_user;
    }

    public int getInt_page_read_user() {
        return int_page_read_user;
    }

    public void setInt_page_read_user(int int_page_read_user) {
        this.int_page_read_user = int_page_read_user;
    }

    public int getShare_user() {
        return share_user;
    }

    public void setShare_user(int share_user) {
        this.share_user = share_user;
    }

    public String getRef_date() {
        return ref_date;
    }

    public void setRef_date(String ref_date) {
        this.ref_date = ref_date;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public double getOpenProbability() {
        return openProbability;
    }

    public void setOpenProbability(double openProbability) {
        this.openProbability = openProbability;
    }

    public int getSendTwo() {
        return sendTwo;
    }

    public void setSendTwo(int sendTwo) {
        this.sendTwo = sendTwo;
    }

    public double getAvgOpenProbability() {
        return avgOpenProbability;
    }

    public void setAvgOpenProbability(double avgOpenProbability) {
        this.avgOpenProbability = avgOpenProbability;
    }
}
