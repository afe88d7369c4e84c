/*
 * One article of a mass send from the WeChat send history (an item of multi_item), parsed with
 * Gson, so the field names are the reply's keys. The send's id, time and sender name sit on the
 * enclosing send, so the caller copies them onto each article after parsing.
 */
package com.solvevex.weixiaobao.entity;

public class SendMaterial {

    /** Id of the send the article belongs to. */
    private int id;
    /** Position in the send, 0 for the lead article. */
    private int seq;
    private String title;
    private String cover;
    private String content_url;
    private int read_num;
    private int like_num;
    /** Id of the article's comment area; 0 when comments are off. */
    private int comment_id;
    private int comment_num;
    /** 1 when the article was deleted. */
    private int is_deleted;
    /** Send time in seconds since the epoch. */
    private int date_time;
    private String nick_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getContent_url() {
        return content_url;
    }

    public int getRead_num() {
        return read_num;
    }

    public int getLike_num() {
        return like_num;
    }

    public int getComment_id() {
        return comment_id;
    }

    public int getComment_num() {
        return comment_num;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public int getDate_time() {
        return date_time;
    }

    public void setDate_time(int date_time) {
        this.date_time = date_time;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }
}
