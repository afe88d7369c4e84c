/*
 * Plain data holder for one account entry, with sixteen private fields each exposed through a
 * getter and setter that store and return the value unchanged. Most values, including scores,
 * times and the fan estimate, are kept as strings with no parsing, so numeric use is up to the
 * caller. Text fields start as null and the one int field starts at 0.
 */
package com.solvevex.weixiaobao.entity;

public class SearchRankAccountData {

    private String name;
    private String avatar;
    private String desc;
    private String wx_alias;
    private String wx_origin_id;
    private String company;
    private String category;
    private String qrcode;
    /**
     * Kept as a String here, unlike the int field of the same name in RankAccountDetailsData, so
     * code moving values between them has to convert.
     */
    private String is_weixin_verify;
    private String uin;
    private String stat_time;
    private String history_stat_time;
    private String fans_num_estimate;
    private String index_scores;
    /**
     * Present in this class but not in RankAccountDetailsData, so it is lost if data is copied
     * field by field into that class.
     */
    private String biz;
    /**
     * The only int field here; it reads 0 both when unset and when set to 0.
     */
    private int is_followed_by_user;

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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getIs_weixin_verify() {
        return is_weixin_verify;
    }

    /**
     * Stores the given string as is, with no check that it holds a number.
     */
    public void setIs_weixin_verify(String is_weixin_verify) {
        this.is_weixin_verify = is_weixin_verify;
    }

    public String getBiz() {
        return biz;
    }

    public void setBiz(String biz) {
        this.biz = biz;
    }

    public int getIs_followed_by_user() {
        return is_followed_by_user;
    }

    public void setIs_followed_by_user(int is_followed_by_user) {
        this.is_followed_by_user = is_followed_by_user;
    }

    public String getIndex_scores() {
        return index_scores;
    }

    public void setIndex_scores(String index_scores) {
        this.index_scores = index_scores;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }
}
