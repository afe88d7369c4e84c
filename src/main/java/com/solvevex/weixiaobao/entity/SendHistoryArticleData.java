/*
 * One article of a mass send from the WeChat send history (an item of multi_item), parsed with
 * Gson, so the field names are the reply's keys. The send's time, sender name and type sit on the
 * enclosing send, so the caller copies them onto each article after parsing.
 */
package com.solvevex.weixiaobao.entity;

public class SendHistoryArticleData {

    private String title;
    private String cover;
    private String content_url;
    /** Position in the send, 0 for the lead article. */
    private int seq;
    private int read_num;
    private int like_num;
    private int comment_num;
    /** 11 original, 101 reprinted, anything else none. */
    private int copyright_status;

    /** Send time in seconds since the epoch, as text. */
    private String date_time;
    private String nick_name;
    private int type;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getContent_url() {
        return content_url;
    }

    public int getSeq() {
        return seq;
    }

    public int getRead_num() {
        return read_num;
    }

    public int getLike_num() {
        return like_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public int getCopyright_status() {
        return copyright_status;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
