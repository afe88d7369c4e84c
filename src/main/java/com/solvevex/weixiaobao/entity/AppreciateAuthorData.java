/*
 * An author that may receive rewards ("赞赏"), as found by the writer search of the WeChat
 * platform (an item of pageinfo.writerlist), parsed with Gson, so the field names are the reply's
 * keys.
 */
package com.solvevex.weixiaobao.entity;

public class AppreciateAuthorData {

    /** The author's id for rewards. */
    public String writerid;
    /** The author's display name. */
    public String nickname;
    /** The author's WeChat user name. */
    public String username;
}
