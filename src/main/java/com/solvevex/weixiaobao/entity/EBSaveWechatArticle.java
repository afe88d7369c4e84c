/*
 * EventBus event posted after a WeChat material was saved or changed on the MP platform, so that
 * the material lists reload. success carries the sender's edit mode (isEdit, or 1 after a
 * batch); a value of 2 asks the list to show its loading indicator while it reloads.
 */
package com.solvevex.weixiaobao.entity;

public class EBSaveWechatArticle {

    private int success;

    public EBSaveWechatArticle(int success) {
        this.success = success;
    }

    public int getSuccess() {
        return success;
    }
}
