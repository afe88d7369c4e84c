/*
 * Holds one ranked account entry: identity and profile text, a follow flag, an overall rank, a
 * category id with a rank inside it, an index score and a statistics time, each with a plain
 * getter and setter.
 */
package com.solvevex.weixiaobao.entity;

import java.io.Serializable;

/**
 * Serializable and every field is a String or an int, so instances can be serialized whole.
 */
public  class RankAccountData implements Serializable {

    private String name;
    private String wx_alias;
    private String wx_origin_id;
    private String head_image;
    private String desc;
    private String uin;
    /**
     * Int flag that reads 0 when never set.
     */
    private int is_followed_by_user;
    /**
     * Both rank and cate_rank read 0 when never set, so a 0 may mean the value was not filled.
     */
    private int rank;
    private String cate_id;
    private int cate_rank;
    /**
     * The score and stat_time are text; parse before sorting, since as strings "9" orders after
     * "10".
     */
    private String index_scores;
    private String stat_time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public int getIs_followed_by_user() {
        return is_followed_by_user;
    }

    public void setIs_followed_by_user(int is_followed_by_user) {
        this.is_followed_by_user = is_followed_by_user;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public int getCate_rank() {
        return cate_rank;
    }

    public void setCate_rank(int cate_rank) {
        this.cate_rank = cate_rank;
    }

    public String getIndex_scores() {
        return index_scores;
    }

    public void setIndex_scores(String index_scores) {
        this.index_scores = index_scores;
    }

    public String getStat_time() {
        return stat_time;
    }

    public void setStat_time(String stat_time) {
        this.stat_time = stat_time;
    }
}
