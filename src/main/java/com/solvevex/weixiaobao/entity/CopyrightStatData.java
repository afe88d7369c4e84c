/*
 * Holds one record of article source and reprint fields as plain mutable properties, with a nested
 * SourceInfoBean that carries a reprint status and a reward flag. Every getter returns its field
 * directly and every setter overwrites it, with no checks, so a record is just what was last
 * assigned.
 */
package com.solvevex.weixiaobao.entity;

public class CopyrightStatData {
    /**
     * Each field keeps its underscored name, and the accessor names repeat it as written, so
     * renaming a field also means renaming its getter and setter to keep them paired.
     */
    private String article_title;
    /**
     * Along with source_msgid, this is the only field held as a long; the other numeric fields are
     * ints.
     */
    private long source_bizuin;
    private long source_msgid;
    /**
     * Numeric fields default to 0 until set, so 0 can mean either a real value or a field that was
     * never assigned.
     */
    private int source_idx;
    private String source_title;
    private String source_url;
    private int idx;
    private int source_auth_type;
    private int source_auth_stat;
    private int source_type;
    private String article_url;
    private int white_list_status;
    private int weapp_card_num;
    /**
     * Stays null until setSource_info is called, so callers must check getSource_info() for null
     * before reading nested values.
     */
    private SourceInfoBean source_info;

    public String getArticle_title() {
        return article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public long getSource_bizuin() {
        return source_bizuin;
    }

    public void setSource_bizuin(long source_bizuin) {
        this.source_bizuin = source_bizuin;
    }

    public long getSource_msgid() {
        return source_msgid;
    }

    public void setSource_msgid(long source_msgid) {
        this.source_msgid = source_msgid;
    }

    public int getSource_idx() {
        return source_idx;
    }

    public void setSource_idx(int source_idx) {
        this.source_idx = source_idx;
    }

    public String getSource_title() {
        return source_title;
    }

    public void setSource_title(String source_title) {
        this.source_title = source_title;
    }

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getSource_auth_type() {
        return source_auth_type;
    }

    public void setSource_auth_type(int source_auth_type) {
        this.source_auth_type = source_auth_type;
    }

    public int getSource_auth_stat() {
        return source_auth_stat;
    }

    public void setSource_auth_stat(int source_auth_stat) {
        this.source_auth_stat = source_auth_stat;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public String getArticle_url() {
        return article_url;
    }

    public void setArticle_url(String article_url) {
        this.article_url = article_url;
    }

    public int getWhite_list_status() {
        return white_list_status;
    }

    public void setWhite_list_status(int white_list_status) {
        this.white_list_status = white_list_status;
    }

    public int getWeapp_card_num() {
        return weapp_card_num;
    }

    public void setWeapp_card_num(int weapp_card_num) {
        this.weapp_card_num = weapp_card_num;
    }

    public SourceInfoBean getSource_info() {
        return source_info;
    }

    public void setSource_info(SourceInfoBean source_info) {
        this.source_info = source_info;
    }

    public static class SourceInfoBean {
        /**
         * Reprint status is stored as a String, unlike the int status fields of the outer class,
         * so compare it with equals, not ==.
         */
        private String source_reprint_status;
        private boolean source_can_reward;

        public String getSource_reprint_status() {
            return source_reprint_status;
        }

        public void setSource_reprint_status(String source_reprint_status) {
            this.source_reprint_status = source_reprint_status;
        }

        /**
         * Uses the is-prefix that bean conventions give boolean getters; it defaults to false
         * until set.
         */
        public boolean isSource_can_reward() {
            return source_can_reward;
        }

        public void setSource_can_reward(boolean source_can_reward) {
            this.source_can_reward = source_can_reward;
        }
    }
}
