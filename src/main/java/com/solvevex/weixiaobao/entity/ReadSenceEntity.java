/*
 * One row of an article's read summary from the WeChat data pages (article_summary_data.list),
 * parsed with Gson: the readers, reads and sharers of one day (ref_date, yyyy-MM-dd) from one
 * reading scene. Scene 9999 carries the day's totals over all scenes.
 */
package com.solvevex.weixiaobao.entity;

public class ReadSenceEntity {

    public String ref_date = "";
    public int scene;
    public int read_user;
    public int read_count;
    public int share_user;
}
