/*
 * One ad-copy placement plan ("文案推广") of the advertiser: its budget and spending, target
 * accounts and push times, and the ad copy itself. The plan lists are parsed from the backend's
 * JSON with Gson, so the field names are the reply's keys; the plan settings screen also builds
 * one from its form and hands it to the ad copy screen. Serializable for those hand-overs.
 */
package com.solvevex.weixiaobao.entity;

import java.io.Serializable;
import java.util.List;

public class DocExpandData implements Serializable {

    /** Id of the plan. */
    private String id;

    /** Name the advertiser gave the plan. */
    private String plan_name;

    /**
     * State code as text: "0" not set up, "10" waiting, "20" running, "30" running with later
     * promotion cancelled.
     */
    private String status;

    /** State as shown. */
    private String status_name;

    /** Review state code. */
    private String review_status;

    /** Review state as shown. */
    private String review_status_name;

    /** Why the review refused the plan. */
    private String remark;

    /** A further note from the platform. */
    public String remark2;

    /** "10" when the plan is paused. */
    public String pause_status;

    /** Price per read in yuan. */
    private String single_price;

    /** Budget left in yuan. */
    private String left_money;

    /** Total budget in yuan. */
    private String total_money;

    /** Money spent so far in yuan. */
    private String consume_money;

    /** Money still available in yuan. */
    private String enable_money;

    /** Expected final spending in yuan. */
    public String forecast_real_consume;

    /** First and last push date, yyyy-MM-dd. */
    private String s_date;
    private String e_date;

    /** Push time window, HH:mm; empty for no limit. */
    private String s_time;
    private String e_time;

    /** "1" when pushes are allowed on working days only. */
    private String is_workday;

    /** "1" when the plan settings were filled in. */
    private String is_setting;

    /** "1" when the plan goes to hand-picked accounts only. */
    private String is_select;

    /** The hand-picked accounts (raw ids, comma separated); empty for all. */
    private String meidia_list_str;

    /** "1" to place on WeChat-verified accounts only. */
    private String is_weixin_verify;

    /** Wanted share of male and female fans. */
    private String sex_male;
    private String sex_female;

    /** Target area ids as read from the backend. */
    private List<String> area_id;

    /** Target area ids, comma separated, as sent to the backend. */
    private String area_ids;

    /** Target industry ids and names as read from the backend. */
    private List<String> tag_list;
    private List<String> tag_list_names;

    /** Target industry ids, comma separated, as sent to the backend. */
    private String category_ids;

    /** How many days an account must not have taken another ad; "-1" for no limit. */
    private String media_period;

    /** "yes" when accounts that take other ads are accepted. */
    private String relate_other;

    /** The ad copy: title, cover, body and "read original" link. */
    private String title;
    private String thumb_image;
    private String content;
    private String content_source_url;

    public String getId() {
        return id;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getReview_status() {
        return review_status;
    }

    public String getReview_status_name() {
        return review_status_name;
    }

    public String getRemark() {
        return remark;
    }

    public String getSingle_price() {
        return single_price;
    }

    public void setSingle_price(String single_price) {
        this.single_price = single_price;
    }

    public String getLeft_money() {
        return left_money;
    }

    public void setLeft_money(String left_money) {
        this.left_money = left_money;
    }

    public String getTotal_money() {
        return total_money;
    }

    public String getConsume_money() {
        return consume_money;
    }

    public String getEnable_money() {
        return enable_money;
    }

    public String getS_date() {
        return s_date;
    }

    public void setS_date(String s_date) {
        this.s_date = s_date;
    }

    public String getE_date() {
        return e_date;
    }

    public void setE_date(String e_date) {
        this.e_date = e_date;
    }

    public String getS_time() {
        return s_time;
    }

    public void setS_time(String s_time) {
        this.s_time = s_time;
    }

    public String getE_time() {
        return e_time;
    }

    public void setE_time(String e_time) {
        this.e_time = e_time;
    }

    public String getIs_workday() {
        return is_workday;
    }

    public void setIs_workday(String is_workday) {
        this.is_workday = is_workday;
    }

    public String getIs_setting() {
        return is_setting;
    }

    public void setIs_setting(String is_setting) {
        this.is_setting = is_setting;
    }

    public String getIs_select() {
        return is_select;
    }

    public void setIs_select(String is_select) {
        this.is_select = is_select;
    }

    public String getMeidia_list_str() {
        return meidia_list_str;
    }

    public void setMeidia_list_str(String meidia_list_str) {
        this.meidia_list_str = meidia_list_str;
    }

    public String getIs_weixin_verify() {
        return is_weixin_verify;
    }

    public void setIs_weixin_verify(String is_weixin_verify) {
        this.is_weixin_verify = is_weixin_verify;
    }

    public String getSex_male() {
        return sex_male;
    }

    public void setSex_male(String sex_male) {
        this.sex_male = sex_male;
    }

    public String getSex_female() {
        return sex_female;
    }

    public void setSex_female(String sex_female) {
        this.sex_female = sex_female;
    }

    public List<String> getArea_id() {
        return area_id;
    }

    public String getArea_ids() {
        return area_ids;
    }

    public void setArea_ids(String area_ids) {
        this.area_ids = area_ids;
    }

    public List<String> getTag_list() {
        return tag_list;
    }

    public List<String> getTag_list_names() {
        return tag_list_names;
    }

    public String getCategory_ids() {
        return category_ids;
    }

    public void setCategory_ids(String category_ids) {
        this.category_ids = category_ids;
    }

    public String getMedia_period() {
        return media_period;
    }

    public void setMedia_period(String media_period) {
        this.media_period = media_period;
    }

    public String getRelate_other() {
        return relate_other;
    }

    public void setRelate_other(String relate_other) {
        this.relate_other = relate_other;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public String getContent() {
        return content;
    }

    public String getContent_source_url() {
        return content_source_url;
    }
}
