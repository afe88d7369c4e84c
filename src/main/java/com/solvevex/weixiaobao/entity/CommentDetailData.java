/*
 * One page of the comments of a published article from the WeChat comment manager
 * (appmsgcomment), parsed with Gson, so the field names are the reply's keys: the comments, each
 * with the account's replies to it.
 */
package com.solvevex.weixiaobao.entity;

import java.util.List;

public class CommentDetailData {

    public List<CommentBean> comment;

    /** One reader comment. */
    public static class CommentBean {
        public int id;
        public String content_id;
        public String comment_id;
        /** The commenter's id. */
        public String uin;
        public String nick_name;
        /** URL of the commenter's avatar. */
        public String icon;
        public String content;
        /** Seconds since the epoch. */
        public int post_time;
        /** 1 when the comment is selected for display. */
        public int is_elected;
        public int del_flag;
        public boolean is_top;
        public int status;
        public ReplyBean reply;

        /** The replies to the comment. */
        public static class ReplyBean {
            public List<ReplyListBean> reply_list;

            public List<ReplyListBean> getReply_list() {
                return reply_list;
            }

            /** One reply. */
            public static class ReplyListBean {
                public int reply_id;
                /** Id of the one who replied. */
                public String uin;
                public String content;
                /** Seconds since the epoch. */
                public int create_time;
                public int reply_is_elected;
                public int reply_del_flag;
            }
        }
    }
}
