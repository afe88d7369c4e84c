/*
 * Holds one row of per-day data with a date string and four int counters, readable either through
 * public fields or through the matching getters and setters, which touch the same storage.
 */
package com.solvevex.weixiaobao.entity;

/**
 * 阅读渠道
 */
public class ReadDailyEntity {

    /**
     * Starts as an empty string rather than null, so the getter returns "" until a setter runs,
     * unless null is set explicitly.
     */
    public String ref_date="";
    public int attr_type;
    public int attr_scene;
    /**
     * The int counters start at 0 and accept any int, including negatives, without checks.
     */
    public int uv;
    public int pv;

    public String getRef_date() {
        return ref_date;
    }

    public void setRef_date(String ref_date) {
        this.ref_date = ref_date;
    }

    public int getAttr_type() {
        return attr_type;
    }

    public void setAttr_type(int attr_type) {
        this.attr_type = attr_type;
    }

    public int getAttr_scene() {
        return attr_scene;
    }

    public void setAttr_scene(int attr_scene) {
        this.attr_scene = attr_scene;
    }

    public int getUv() {
        return uv;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }
}
