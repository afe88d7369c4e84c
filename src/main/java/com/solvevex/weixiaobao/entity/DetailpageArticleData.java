/*
 * Holds statistics for one article: title, id, publish date, a set of int counters and a list of
 * JumpListBean entries, each pairing an attribute type and value with a user count. All fields are
 * public and also have plain getters and setters, so writing a field directly and calling its
 * setter have the same effect. No method computes or checks anything; values are stored as given.
 */
package com.solvevex.weixiaobao.entity;

import java.util.List;

public class DetailpageArticleData {

    public String title;
    public String msgid;
    /**
     * The date is kept as text; nothing here parses or validates its format.
     */
    public String publish_date;
    /**
     * Unset counters stay at the int default of 0, so a zero cannot be told apart from a value
     * that was never filled.
     */
    public int total_read_count;
    public int total_share_count;
    public int total_finish_count;
    public int target_user;
    public int session_exposure_count;
    public int int_page_from_session_read_count;
    public int first_share_count;
    public int read_from_share_count;
    /**
     * Stored as an int rather than a boolean; this class puts no limit on its values.
     */
    public int is_service_account;
    /**
     * Null until assigned, since it has no initializer; check for null before iterating what
     * getJump_list returns.
     */
    public List<JumpListBean> jump_list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public int getTotal_read_count() {
        return total_read_count;
    }

    public void setTotal_read_count(int total_read_count) {
        this.total_read_count = total_read_count;
    }

    public int getTotal_share_count() {
        return total_share_count;
    }

    public void setTotal_share_count(int total_share_count) {
        this.total_share_count = total_share_count;
    }

    public int getTotal_finish_count() {
        return total_finish_count;
    }

    public void setTotal_finish_count(int total_finish_count) {
        this.total_finish_count = total_finish_count;
    }

    public int getTarget_user() {
        return target_user;
    }

    public void setTarget_user(int target_user) {
        this.target_user = target_user;
    }

    public int getSession_exposure_count() {
        return session_exposure_count;
    }

    public void setSession_exposure_count(int session_exposure_count) {
        this.session_exposure_count = session_exposure_count;
    }

    public int getInt_page_from_session_read_count() {
        return int_page_from_session_read_count;
    }

    public void setInt_page_from_session_read_count(int int_page_from_session_read_count) {
        this.int_page_from_session_read_count = int_page_from_session_read_count;
    }

    public int getFirst_share_count() {
        return first_share_count;
    }

    public void setFirst_share_count(int first_share_count) {
        this.first_share_count = first_share_count;
    }

    public int getRead_from_share_count() {
        return read_from_share_count;
    }

    public void setRead_from_share_count(int read_from_share_count) {
        this.read_from_share_count = read_from_share_count;
    }

    public int getIs_service_account() {
        return is_service_account;
    }

    public void setIs_service_account(int is_service_account) {
        this.is_service_account = is_service_account;
    }

    /**
     * Returns the stored list reference itself, so adding to or removing from it changes this
     * object's list.
     */
    public List<JumpListBean> getJump_list() {
        return jump_list;
    }

    public void setJump_list(List<JumpListBean> jump_list) {
        this.jump_list = jump_list;
    }

    /**
     * Static nested, so entries can be created without an outer DetailpageArticleData instance.
     */
    public static class JumpListBean {

        public int attr_type;
        public int attr_value;
        public int user_count;

        public int getAttr_type() {
            return attr_type;
        }

        public void setAttr_type(int attr_type) {
            this.attr_type = attr_type;
        }

        public int getAttr_value() {
            return attr_value;
        }

        public void setAttr_value(int attr_value) {
            this.attr_value = attr_value;
        }

        public int getUser_count() {
            return user_count;
        }

        public void setUser_count(int user_count) {
            this.user_count = user_count;
        }
    }
}
