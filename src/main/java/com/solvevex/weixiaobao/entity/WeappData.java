/*
 * Holds one record's id, image address, page path, name, two int codes and a list, exposed both as
 * public fields and through getters and setters over the same storage. The list is declared with a
 * wildcard, so the setter accepts a list of any element type and readers only get elements back as
 * Object. The getter returns the stored list reference itself, so changes a caller makes to it
 * show up in this object.
 */
package com.solvevex.weixiaobao.entity;

import java.util.List;

/**
 * Describe:小程序信息
 */

public class WeappData {

    public String appid;
    public String headimg_url;
    public String main_page;
    public String nickname;
    /**
     * Both int codes start at 0 and take any int value without a range check.
     */
    public int released;
    public int service_type;
    public List<?> func_infos;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getHeadimg_url() {
        return headimg_url;
    }

    public void setHeadimg_url(String headimg_url) {
        this.headimg_url = headimg_url;
    }

    public String getMain_page() {
        return main_page;
    }

    public void setMain_page(String main_page) {
        this.main_page = main_page;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getReleased() {
        return released;
    }

    public void setReleased(int released) {
        this.released = released;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public List<?> getFunc_infos() {
        return func_infos;
    }

    public void setFunc_infos(List<?> func_infos) {
        this.func_infos = func_infos;
    }
}
