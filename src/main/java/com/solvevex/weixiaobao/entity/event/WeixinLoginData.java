/*
 * Wraps a single JSONObject given to the constructor and returns that same reference unchanged
 * from getData.
 */
package com.solvevex.weixiaobao.entity.event;

import org.json.JSONObject;

public class WeixinLoginData {
    JSONObject data;

    public WeixinLoginData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
