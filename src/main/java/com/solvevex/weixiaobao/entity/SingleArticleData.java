/*
 * Read figures of one published article from the WeChat appmsganalysis reply
 * (total_article_data.list), parsed with Gson, so the field names are the reply's keys. The
 * article-data tab adds the open rate it computes (openProbability, a whole percent), and for a
 * day on which two articles were sent in the same position, sendTwo = 1 and the mean rate of both.
 * Serializable so that an article can be handed to the detail screen.
 */
package com.solvevex.weixiaobao.entity;

import java.io.Serializable;

public class SingleArticleData implements Serializable {

    /** "<appmsgid>_<position>", e.g. "2650000001_2" for the second article of a send. */
    private String msgid;
    /** yyyy-MM-dd. */
    private String publish_date;
    /** Users the article was delivered to. */
    private int target_user;
    /** Times the article page was read. */
    private int int_page_read_count;

    private int openProbability;
    private int sendTwo;
    private int avgOpenProbability;

    public String getMsgid() {
        return msgid;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public int getTarget_user() {
        return target_user;
    }

    public int getInt_page_read_count() {
        return int_page_read_count;
    }

    public int getOpenProbability() {
        return openProbability;
    }

    public void setOpenProbability(int openProbability) {
        this.openProbability = openProbability;
    }

    public int getSendTwo() {
        return sendTwo;
    }

    public void setSendTwo(int sendTwo) {
        this.sendTwo = sendTwo;
    }

    public int getAvgOpenProbability() {
        return avgOpenProbability;
    }

    public void setAvgOpenProbability(int avgOpenProbability) {
        this.avgOpenProbability = avgOpenProbability;
    }
}
