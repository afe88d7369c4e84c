/*
 * Holds one record with a large set of text fields, a nested forecast range, several string lists
 * and an order flag, filled and read through getters and setters. Amounts and counts are kept as
 * strings, so callers parse them before any arithmetic. Three fields are public, of which two also
 * have accessors and remark2 has none. The last group of fields has getters only, so no code here
 * ever assigns them.
 */
package com.solvevex.weixiaobao.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, so the object and the value in forecast_consume_money can go through
 * Java object serialization; every field value present at write time must itself be serializable
 * or the write throws NotSerializableException.
 */
public class ExpandFans implements Serializable {

    private String ads_type;
    private String remark;
    private String source_type;
    /**
     * Kept as text; Integer.parseInt on it throws NumberFormatException if the value is null,
     * empty or not a plain whole number, e.g. "1,200".
     */
    private String fans_num;
    private String id;
    private String ads_alias;
    private String ads_name;
    private String status_name;
    /**
     * Money values such as this, total_money, consume_money and left_money are strings; parse them
     * with Double.parseDouble or BigDecimal before comparing, since "9.5".compareTo("10") is
     * positive and orders them as text, not by amount.
     */
    private String enable_money;
    private String sex_type_name;
    private String review_status;
    private String total_money;
    /**
     * Null until set; the min and max inside it are also strings.
     */
    private ForecastConsumeMoneyEntity forecast_consume_money;
    private String raw_id;
    private String source_type_name;
    private String consume_money;
    /**
     * Int flag that reads 0 when never set.
     */
    private int is_have_order;
    private String status;
    private String ads_desc;
    private String review_status_name;
    private String left_money;
    private String sex_type;
    private String qrcode_url;
    private String review_time;
    /**
     * The three lists are null until set, and their getters return the stored list itself.
     */
    private List<String> area_id;
    private List<String> category_list;
    private List<String> category_list_names;

    /**
     * Public and also reachable through getters and setters, so both paths read and write the same
     * value.
     */
    public String pause_status;
    public String pause_status_name;

    /**
     * Public with no accessor, so it is read and written only by direct field access.
     */
    public String remark2;

    public String getPause_status() {
        return pause_status;
    }

    public void setPause_status(String pause_status) {
        this.pause_status = pause_status;
    }

    public String getPause_status_name() {
        return pause_status_name;
    }

    public void setPause_status_name(String pause_status_name) {
        this.pause_status_name = pause_status_name;
    }


    /**
     * Must stay Serializable because ExpandFans holds it in a field; otherwise serializing an
     * ExpandFans whose forecast is non-null fails.
     */
    public static class ForecastConsumeMoneyEntity implements Serializable {

        private String min;
        private String max;

        public String getMin() {
            return min;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getMax() {
            return max;
        }

        public void setMax(String max) {
            this.max = max;
        }
    }

    public String getAds_type() {
        return ads_type;
    }

    public void setAds_type(String ads_type) {
        this.ads_type = ads_type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getFans_num() {
        return fans_num;
    }

    public void setFans_num(String fans_num) {
        this.fans_num = fans_num;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAds_alias() {
        return ads_alias;
    }

    public void setAds_alias(String ads_alias) {
        this.ads_alias = ads_alias;
    }

    public String getAds_name() {
        return ads_name;
    }

    public void setAds_name(String ads_name) {
        this.ads_name = ads_name;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getEnable_money() {
        return enable_money;
    }

    public void setEnable_money(String enable_money) {
        this.enable_money = enable_money;
    }

    public String getSex_type_name() {
        return sex_type_name;
    }

    public void setSex_type_name(String sex_type_name) {
        this.sex_type_name = sex_type_name;
    }

    public String getReview_status() {
        return review_status;
    }

    public void setReview_status(String review_status) {
        this.review_status = review_status;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public ForecastConsumeMoneyEntity getForecast_consume_money() {
        return forecast_consume_money;
    }

    public void setForecast_consume_money(ForecastConsumeMoneyEntity forecast_consume_money) {
        this.forecast_consume_money = forecast_consume_money;
    }

    public String getRaw_id() {
        return raw_id;
    }

    public void setRaw_id(String raw_id) {
        this.raw_id = raw_id;
    }

    public String getSource_type_name() {
        return source_type_name;
    }

    public void setSource_type_name(String source_type_name) {
        this.source_type_name = source_type_name;
    }

    public String getConsume_money() {
        return consume_money;
    }

    public void setConsume_money(String consume_money) {
        this.consume_money = consume_money;
    }

    public int getIs_have_order() {
        return is_have_order;
    }

    public void setIs_have_order(int is_have_order) {
        this.is_have_order = is_have_order;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAds_desc() {
        return ads_desc;
    }

    public void setAds_desc(String ads_desc) {
        this.ads_desc = ads_desc;
    }

    public String getReview_status_name() {
        return review_status_name;
    }

    public void setReview_status_name(String review_status_name) {
        this.review_status_name = review_status_name;
    }

    public String getLeft_money() {
        return left_money;
    }

    public void setLeft_money(String left_money) {
        this.left_money = left_money;
    }

    public String getSex_type() {
        return sex_type;
    }

    public void setSex_type(String sex_type) {
        this.sex_type = sex_type;
    }

    public String getQrcode_url() {
        return qrcode_url;
    }

    public void setQrcode_url(String qrcode_url) {
        this.qrcode_url = qrcode_url;
    }

    public String getReview_time() {
        return review_time;
    }

    public void setReview_time(String review_time) {
        this.review_time = review_time;
    }

    public List<String> getArea_id() {
        return area_id;
    }

    public void setArea_id(List<String> area_id) {
        this.area_id = area_id;
    }

    public List<String> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(List<String> category_list) {
        this.category_list = category_list;
    }

    /**
     * Returns List<?> though the field and setter use List<String>, so callers get elements as
     * Object and must cast them to String.
     */
    public List<?> getCategory_list_names() {
        return category_list_names;
    }

    public void setCategory_list_names(List<String> category_list_names) {
        this.category_list_names = category_list_names;
    }

    /** Keys of the older backend reply (account name, WeChat id, description, coin budget, industry names and ids), read only by the older activity.ExpandSettingActivity. */
    private String wx_name, wx_id, wx_desc, enable_coin_number;
    /**
     * Like the strings declared with them, these lists have no setter or constructor here, so they
     * stay null unless filled from outside this class.
     */
    private List<String> tags_name, tags;
    /**
     * Read-only access; each of these getters returns null when its field was never filled.
     */
    public String getWx_name() { return wx_name; }
    public String getWx_id() { return wx_id; }
    public String getWx_desc() { return wx_desc; }
    public String getEnable_coin_number() { return enable_coin_number; }
    public List<String> getTags_name() { return tags_name; }
    public List<String> getTags() { return tags; }
}
