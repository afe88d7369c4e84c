/*
 * Bundles nine search conditions, all strings, set together through one constructor and then
 * changeable one by one through setters. The fields have no access modifier, so other classes in
 * this package can also read and write them directly.
 */
package com.solvevex.weixiaobao.entity;

import java.io.Serializable;

/**
 * Serializable with only String fields, so an instance can be serialized as a whole.
 */
public class MediaAccountRequireEntity implements Serializable {

    String is_weixin_verify;
    String keyword;
    String fans_nums;
    String male_percent;
    String female_percent;
    String province;
    String city;
    String category;
    /**
     * Stored as text like the others; nothing here restricts it to a set of values.
     */
    String order;



    /**
     * The only constructor; its nine String parameters are positional, so swapping two such as
     * male_percent and female_percent still compiles and silently stores them in the wrong fields.
     * Passed values, including null, are kept as given.
     */
    public MediaAccountRequireEntity(String is_weixin_verify,
                                     String keyword,
                                     String fans_nums,
                                     String male_percent,
                                     String female_percent,
                                     String province,
                                     String city,
                                     String category,
                                     String order
                                     ) {
        this.is_weixin_verify = is_weixin_verify;
        this.keyword = keyword;
        this.fans_nums = fans_nums;
        this.male_percent = male_percent;
        this.female_percent = female_percent;
        this.province = province;
        this.city = city;
        this.category = category;
        this.order = order;
    }

    /**
     * These accessors return and replace fields as stored, with no parsing or checks.
     */
    public String getIs_weixin_verify() {
        return is_weixin_verify;
    }

    public void setIs_weixin_verify(String is_weixin_verify) {
        this.is_weixin_verify = is_weixin_verify;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getFans_nums() {
        return fans_nums;
    }

    public void setFans_nums(String fans_nums) {
        this.fans_nums = fans_nums;
    }

    public String getMale_percent() {
        return male_percent;
    }

    public void setMale_percent(String male_percent) {
        this.male_percent = male_percent;
    }

    public String getFemale_percent() {
        return female_percent;
    }

    public void setFemale_percent(String female_percent) {
        this.female_percent = female_percent;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
