/*
 * One ad offered to a media account by the backend's ad matching, parsed with Gson, so the field
 * names are the reply's keys. It is either an ad copy ("doc", expand_type "doc": title, content,
 * cover and the allowed push dates and times) or a direct-placement ad whose matched accounts the
 * screens keep as a JSON array text in account_data. The screens add the account name, the chosen
 * push position (1 = lead article) and the forecast gain per position. Serializable, nested
 * classes included, so that an ad can be passed to the template and settings screens.
 */
package com.solvevex.weixiaobao.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsmediaMatchData implements Serializable {

    public String id;
    /** "doc" for an ad copy, otherwise a direct-placement ad. */
    public String expand_type;
    private String title;
    private String content;
    private String thumb_image;
    private String create_time;
    /** Price per read in yuan, as text. */
    private String single_price;
    /** "1" when the copy was picked by the smart placement. */
    private String is_select;
    /** "1" when the ad may only be pushed on working days. */
    private String is_workday;
    /** First and last push date, yyyy-MM-dd; null for no limit. */
    private String s_date;
    private String e_date;
    /** Push time window, HH:mm. */
    private String s_time;
    private String e_time;

    /** The media account's name. */
    private String account_name;
    /** Position in the send the ad goes to, 1 = lead article. */
    public int push_pos;
    /** Whether the ad came from the position-based ("safe") matching. */
    public boolean isSafeAds;
    /** Number of matched accounts of a direct-placement ad. */
    private int account_num;
    /** The matched accounts as a JSON array text. */
    private String account_data;
    private PosForecastGainBean pos_forecast_gain;
    private ForecastGainMoneyEntity forecast_gain_money;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpand_type() {
        return expand_type;
    }

    public void setExpand_type(String expand_type) {
        this.expand_type = expand_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getSingle_price() {
        return single_price;
    }

    public void setSingle_price(String single_price) {
        this.single_price = single_price;
    }

    public String getIs_select() {
        return is_select;
    }

    public String getIs_workday() {
        return is_workday;
    }

    public String getS_date() {
        return s_date;
    }

    public String getE_date() {
        return e_date;
    }

    public String getS_time() {
        return s_time;
    }

    public String getE_time() {
        return e_time;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public int getPush_pos() {
        return push_pos;
    }

    public void setPush_pos(int push_pos) {
        this.push_pos = push_pos;
    }

    public int getAccount_num() {
        return account_num;
    }

    public void setAccount_num(int account_num) {
        this.account_num = account_num;
    }

    public String getAccount_data() {
        return account_data;
    }

    public void setAccount_data(String account_data) {
        this.account_data = account_data;
    }

    public PosForecastGainBean getPos_forecast_gain() {
        return pos_forecast_gain;
    }

    public void setPos_forecast_gain(PosForecastGainBean pos_forecast_gain) {
        this.pos_forecast_gain = pos_forecast_gain;
    }

    public void setForecast_gain_money(ForecastGainMoneyEntity forecast_gain_money) {
        this.forecast_gain_money = forecast_gain_money;
    }

    /**
     * The forecast gain per push position; the reply's keys are "1", "2" and "3".
     */
    public static class PosForecastGainBean implements Serializable {
        @SerializedName("1")
        private ForecastGainMoneyEntity _$1;
        @SerializedName("2")
        private ForecastGainMoneyEntity _$2;
        @SerializedName("3")
        private ForecastGainMoneyEntity _$3;

        public ForecastGainMoneyEntity get_$1() {
            return _$1;
        }

        public void set_$1(ForecastGainMoneyEntity _$1) {
            this._$1 = _$1;
        }

        public ForecastGainMoneyEntity get_$2() {
            return _$2;
        }

        public void set_$2(ForecastGainMoneyEntity _$2) {
            this._$2 = _$2;
        }

        public ForecastGainMoneyEntity get_$3() {
            return _$3;
        }

        public void set_$3(ForecastGainMoneyEntity _$3) {
            this._$3 = _$3;
        }
    }

    /**
     * A forecast gain range in yuan, as text.
     */
    public static class ForecastGainMoneyEntity implements Serializable {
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
}
