/*
 * Holds one order record: ids, status text, push and lifecycle times, media and advertiser
 * details, targeting fields and two nested forecast ranges. Every scalar field is a string while
 * the forecast ranges use numbers, so code comparing spent money with a forecast must parse
 * consume_money first. The three list fields use wildcard types, so any list can be stored and
 * elements come back as Object. The class is not Serializable, unlike ExpandFans.
 */
package com.solvevex.weixiaobao.entity;

import java.util.List;

/**
 * Each getter returns its field as stored and each setter overwrites it, with no validation or
 * defaults; every field is a reference type, so unset fields read as null.
 */
public class ExpandOrderData {

    private String id;
    private String status;
    private String status_name;
    private String position;
    /**
     * Index and position are strings, so sorting by them orders text: "10" comes before "9" unless
     * the values are parsed first.
     */
    private String index;
    /**
     * Push, creation, cancel and finish times are kept as text; nothing here parses them or checks
     * their order.
     */
    private String push_date;
    /**
     * Null until set; callers must check before reading min or max.
     */
    private ForecastConsumeMoneyEntity forecast_consume_money;
    private ForecastGainMoneyEntity forecast_gain_money;
    /**
     * To compare with the forecast, parse first: Double.parseDouble("12.50") gives 12.5, which can
     * then be checked against getForecast_consume_money().getMax().
     */
    private String consume_money;
    private String thumb_image;
    private String media_alias;
    private String media_name;
    private String fans_num;
    private String ads_type;
    private String media_qrcode_url;
    private String real_push_time;
    private String title;
    private String remark;
    private String create_time;
    private String cancel_time;
    private String finished_time;
    private String ads_account_id;
    private String ads_alias;
    private String ads_account_name;
    private String plan_name;
    private String qrcode_url;
    private String sex_type;
    private String sex_type_name;
    /**
     * The male and female targeting values are strings; nothing here checks their range or their
     * sum.
     */
    private String ads_sex_male;
    private String ads_sex_female;
    /**
     * Wildcard element type: getters give elements as Object, and the setters accept a list of any
     * element type.
     */
    private List<?> area_id;
    private List<?> category_list;
    private List<?> category_list_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getPush_date() {
        return push_date;
    }

    public void setPush_date(String push_date) {
        this.push_date = push_date;
    }

    public ForecastConsumeMoneyEntity getForecast_consume_money() {
        return forecast_consume_money;
    }

    public void setForecast_consume_money(ForecastConsumeMoneyEntity forecast_consume_money) {
        this.forecast_consume_money = forecast_consume_money;
    }

    public ForecastGainMoneyEntity getForecast_gain_money() {
        return forecast_gain_money;
    }

    public void setForecast_gain_money(ForecastGainMoneyEntity forecast_gain_money) {
        this.forecast_gain_money = forecast_gain_money;
    }

    public String getConsume_money() {
        return consume_money;
    }

    public void setConsume_money(String consume_money) {
        this.consume_money = consume_money;
    }

    public String getAds_type() {
        return ads_type;
    }

    public void setAds_type(String ads_type) {
        this.ads_type = ads_type;
    }

    public String getAds_account_id() {
        return ads_account_id;
    }

    public void setAds_account_id(String ads_account_id) {
        this.ads_account_id = ads_account_id;
    }

    public String getAds_alias() {
        return ads_alias;
    }

    public void setAds_alias(String ads_alias) {
        this.ads_alias = ads_alias;
    }

    public String getAds_account_name() {
        return ads_account_name;
    }

    public void setAds_account_name(String ads_account_name) {
        this.ads_account_name = ads_account_name;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getQrcode_url() {
        return qrcode_url;
    }

    public void setQrcode_url(String qrcode_url) {
        this.qrcode_url = qrcode_url;
    }

    public String getSex_type() {
        return sex_type;
    }

    public void setSex_type(String sex_type) {
        this.sex_type = sex_type;
    }

    public String getSex_type_name() {
        return sex_type_name;
    }

    public void setSex_type_name(String sex_type_name) {
        this.sex_type_name = sex_type_name;
    }

    public String getAds_sex_male() {
        return ads_sex_male;
    }

    public void setAds_sex_male(String ads_sex_male) {
        this.ads_sex_male = ads_sex_male;
    }

    public String getAds_sex_female() {
        return ads_sex_female;
    }

    public void setAds_sex_female(String ads_sex_female) {
        this.ads_sex_female = ads_sex_female;
    }

    public List<?> getArea_id() {
        return area_id;
    }

    /**
     * Accepts any List, e.g. a List<Integer>, since no element type is enforced.
     */
    public void setArea_id(List<?> area_id) {
        this.area_id = area_id;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public String getMedia_alias() {
        return media_alias;
    }

    public void setMedia_alias(String media_alias) {
        this.media_alias = media_alias;
    }

    public String getMedia_name() {
        return media_name;
    }

    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }

    public String getFans_num() {
        return fans_num;
    }

    public void setFans_num(String fans_num) {
        this.fans_num = fans_num;
    }

    public String getMedia_qrcode_url() {
        return media_qrcode_url;
    }

    public void setMedia_qrcode_url(String media_qrcode_url) {
        this.media_qrcode_url = media_qrcode_url;
    }

    public String getReal_push_time() {
        return real_push_time;
    }

    public void setReal_push_time(String real_push_time) {
        this.real_push_time = real_push_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCancel_time() {
        return cancel_time;
    }

    public void setCancel_time(String cancel_time) {
        this.cancel_time = cancel_time;
    }

    public String getFinished_time() {
        return finished_time;
    }

    public void setFinished_time(String finished_time) {
        this.finished_time = finished_time;
    }

    public List<?> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(List<?> category_list) {
        this.category_list = category_list;
    }

    public List<?> getCategory_list_name() {
        return category_list_name;
    }

    public void setCategory_list_name(List<?> category_list_name) {
        this.category_list_name = category_list_name;
    }

    /**
     * Shares its simple name with ExpandFans.ForecastConsumeMoneyEntity but holds doubles instead
     * of strings; qualify it by the outer class when both are in scope.
     */
    public static class ForecastConsumeMoneyEntity {

        /**
         * Defaults to 0.0 when never set, so a missing range reads as 0.0 to 0.0.
         */
        private double min;
        private double max;

        public double getMin() {
            return min;
        }

        public void setMin(double min) {
            this.min = min;
        }

        public double getMax() {
            return max;
        }

        public void setMax(double max) {
            this.max = max;
        }
    }

    /**
     * Unlike the consume range, min here is a double but max is an int.
     */
    public static class ForecastGainMoneyEntity {

        private double min;
        /**
         * A fractional value needs a cast to be stored here, and the cast truncates toward zero:
         * (int) 99.9 becomes 99.
         */
        private int max;

        public double getMin() {
            return min;
        }

        public void setMin(double min) {
            this.min = min;
        }

        /**
         * Returns an int; in an expression with getMin() it widens to double, so getMax() -
         * getMin() with 100 and 20.5 yields 79.5.
         */
        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }
    }
}
