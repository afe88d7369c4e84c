/*
 * Plain data holder for one account's details, with twenty-two private fields each exposed through
 * a matching getter and setter. No accessor validates, converts or copies anything: getters return
 * the stored value and setters overwrite it. Text fields start as null and int fields start at 0
 * until a setter runs. Scores, times and the fan estimate are all kept as strings, so callers
 * parse them if they need numbers.
 */
package com.solvevex.weixiaobao.entity;

public class RankAccountDetailsData {

    private String name;
    private String avatar;
    private String desc;
    private String wx_alias;
    private String wx_origin_id;
    private String company;
    private String customer_type;
    private String company_hash;
    /**
     * Stored as an int here, while SearchRankAccountData keeps a field of the same name as a
     * String, so values copied between the two classes need a conversion.
     */
    private int is_weixin_verify;
    private String qrcode;
    /**
     * Flag-like ints such as this one carry no range check, so any int a setter receives is kept
     * as is.
     */
    private int is_original;
    private String uin;
    private String category;
    private String category_name;
    /**
     * Both score fields are raw strings; no parsing or format check happens in this class.
     */
    private String index_scores;
    private String history_index_scores;
    /**
     * The two time fields are strings with no date parsing, so ordering or comparing them is left
     * to the caller.
     */
    private String history_stat_time;
    private int is_analyse;
    /**
     * Kept as a string id, while the neighbouring follow flag is an int.
     */
    private String user_favorite_id;
    private int is_followed_by_user;
    private String stat_time;
    /**
     * An estimate kept as text, so arithmetic on it needs an explicit parse that may fail on
     * non-numeric content.
     */
    private String fans_num_estimate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getWx_alias() {
        return wx_alias;
    }

    public void setWx_alias(String wx_alias) {
        this.wx_alias = wx_alias;
    }

    public String getWx_origin_id() {
        return wx_origin_id;
    }

    public void setWx_origin_id(String wx_origin_id) {
        this.wx_origin_id = wx_origin_id;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIndex_scores() {
        return index_scores;
    }

    public void setIndex_scores(String index_scores) {
        this.index_scores = index_scores;
    }

    public String getHistory_index_scores() {
        return history_index_scores;
    }

    public void setHistory_index_scores(String history_index_scores) {
        this.history_index_scores = history_index_scores;
    }

    public String getHistory_stat_time() {
        return history_stat_time;
    }

    public void setHistory_stat_time(String history_stat_time) {
        this.history_stat_time = history_stat_time;
    }

    public String getFans_num_estimate() {
        return fans_num_estimate;
    }

    public void setFans_num_estimate(String fans_num_estimate) {
        this.fans_num_estimate = fans_num_estimate;
    }

    public String getStat_time() {
        return stat_time;
    }

    public void setStat_time(String stat_time) {
        this.stat_time = stat_time;
    }

    public String getCustomer_type() {
        return customer_type;
    }

    public void setCustomer_type(String customer_type) {
        this.customer_type = customer_type;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany_hash() {
        return company_hash;
    }

    public void setCompany_hash(String company_hash) {
        this.company_hash = company_hash;
    }


    public int getIs_weixin_verify() {
        return is_weixin_verify;
    }

    /**
     * Overwrites the flag with whatever int is passed, with no check that it is 0 or 1.
     */
    public void setIs_weixin_verify(int is_weixin_verify) {
        this.is_weixin_verify = is_weixin_verify;
    }

    public int getIs_original() {
        return is_original;
    }

    public void setIs_original(int is_original) {
        this.is_original = is_original;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public int getIs_analyse() {
        return is_analyse;
    }

    public void setIs_analyse(int is_analyse) {
        this.is_analyse = is_analyse;
    }

    public String getUser_favorite_id() {
        return user_favorite_id;
    }

    public void setUser_favorite_id(String user_favorite_id) {
        this.user_favorite_id = user_favorite_id;
    }

    /**
     * Returns 0 when no setter has run, the same value an explicit 0 would give, so "unset" and
     * "0" cannot be told apart.
     */
    public int getIs_followed_by_user() {
        return is_followed_by_user;
    }

    public void setIs_followed_by_user(int is_followed_by_user) {
        this.is_followed_by_user = is_followed_by_user;
    }
}
