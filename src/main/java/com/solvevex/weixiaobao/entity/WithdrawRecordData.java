/*
 * One withdrawal of the account's income from the backend's withdrawal record list, parsed with
 * Gson, so the field names are the reply's keys. Every value is kept as text, as shown. It is
 * Serializable so that the list can hand a record to the detail screen.
 */
package com.solvevex.weixiaobao.entity;

import java.io.Serializable;

public class WithdrawRecordData implements Serializable {

    /** Id of the withdrawal. */
    private String id;
    /** Amount withdrawn. */
    private String money;
    /** Fee charged. */
    private String fee;
    private String remark;
    /** Name of the receiving account holder. */
    private String card_name;
    /** Receiving account number. */
    private String card_num;
    /** When it was requested, as shown. */
    private String create_time;
    /** When it was paid out (status 30), as shown. */
    private String update_time;
    /** 0 waiting for review, 10 waiting for payment, 20 refused, 25 payment failed, 30 paid. */
    private String status;

    public String getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getFee() {
        return fee;
    }

    public String getRemark() {
        return remark;
    }

    public String getCard_name() {
        return card_name;
    }

    public String getCard_num() {
        return card_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getStatus() {
        return status;
    }
}
