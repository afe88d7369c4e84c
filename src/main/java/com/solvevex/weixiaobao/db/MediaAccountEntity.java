/*
 * One media account (an official account that takes ad orders) from the backend's account lists,
 * parsed from JSON with Gson, so the field names are the JSON keys. The same class is the table
 * "media_account_entity": the rows are the accounts the advertiser put into the selection
 * ("选号车") for a plan; raw_id identifies the account there, _id only orders the rows.
 */
package com.solvevex.weixiaobao.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "media_account_entity")
public class MediaAccountEntity {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    /** The account's original id; the key the selection is matched on. */
    @DatabaseField(columnName = "raw_id")
    private String raw_id;

    @DatabaseField(columnName = "wx_name")
    private String wx_name;

    /** The account's WeChat id (alias). */
    @DatabaseField(columnName = "wx_id")
    private String wx_id;

    @DatabaseField(columnName = "qrcode_url")
    private String qrcode_url;

    /** "1" when the account is WeChat-verified. */
    @DatabaseField(columnName = "is_weixin_verify")
    private String is_weixin_verify;

    /** Pushes in the latest 30 days. */
    @DatabaseField(columnName = "count_push_latest_30")
    private String count_push_latest_30;

    /** Articles in the latest 30 days. */
    @DatabaseField(columnName = "count_article_latest_30")
    private String count_article_latest_30;

    /** Average reads of the lead article; used as the account's expected reads. */
    @DatabaseField(columnName = "idx1_read_num_avg")
    private int idx1_read_num_avg;

    /** Average reads of the non-lead articles. */
    @DatabaseField(columnName = "avg_read_num_non_top")
    private String avg_read_num_non_top;

    /** Share of male fans in percent; "0" when unknown. */
    @DatabaseField(columnName = "sex_male")
    private String sex_male;

    /** Share of female fans in percent; "0" when unknown. */
    @DatabaseField(columnName = "sex_female")
    private String sex_female;

    /** When the account was put into the selection, in milliseconds since the epoch. */
    @DatabaseField(columnName = "added_time")
    private long added_time;

    /**
     * ORMLite and Gson need a no-argument constructor.
     */
    public MediaAccountEntity() {
    }

    public String getRaw_id() {
        return raw_id;
    }

    public String getWx_name() {
        return wx_name;
    }

    public String getWx_id() {
        return wx_id;
    }

    public String getQrcode_url() {
        return qrcode_url;
    }

    public String getIs_weixin_verify() {
        return is_weixin_verify;
    }

    public String getCount_push_latest_30() {
        return count_push_latest_30;
    }

    public String getCount_article_latest_30() {
        return count_article_latest_30;
    }

    public int getIdx1_read_num_avg() {
        return idx1_read_num_avg;
    }

    public String getAvg_read_num_non_top() {
        return avg_read_num_non_top;
    }

    public String getSex_male() {
        return sex_male;
    }

    public String getSex_female() {
        return sex_female;
    }

    public void setAdded_time(long added_time) {
        this.added_time = added_time;
    }
}
