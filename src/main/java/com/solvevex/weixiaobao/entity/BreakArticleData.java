/*
 * An article that was taken down for breaking the platform rules, as listed by the backend's
 * violation list and search, parsed with Gson, so the field names are the reply's keys.
 */
package com.solvevex.weixiaobao.entity;

public class BreakArticleData {

    private String title;
    private String cover;
    /** yyyy-MM-dd (with or without time) the article was published. */
    private String push_date;
    /** yyyy-MM-dd (with or without time) the article was taken down. */
    private String violation_time;
    /** Why it was taken down. */
    private String del_reason;
    /** Sogou search page for the article, opened on a tap. */
    private String sogou_query_url;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getPush_date() {
        return push_date;
    }

    public String getViolation_time() {
        return violation_time;
    }

    public String getDel_reason() {
        return del_reason;
    }

    public String getSogou_query_url() {
        return sogou_query_url;
    }
}
