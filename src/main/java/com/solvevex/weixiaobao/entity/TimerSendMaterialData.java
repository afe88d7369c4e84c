/*
 * One mass send from the WeChat platform, as listed in sent_list by the send history
 * (newmasssendpage) and by the home page's list of timed sends (timesend_msg). Parsed with Gson,
 * so the field and nested class field names are the reply's keys.
 * type says what was sent: 1 text, 2 image, 3 voice, 9 articles (appmsg_info), 15/16 video; the
 * matching *_info object holds its content, the others are null. sent_info.time is the (planned)
 * send time in seconds since the epoch, sent_result.msg_status the send's state and sent_status
 * the counts of fans reached.
 */
package com.solvevex.weixiaobao.entity;

import java.util.List;

public class TimerSendMaterialData {

    public int type;
    public int msgid;
    public SentInfoBean sent_info;
    public SentResultBean sent_result;
    public SentStatusBean sent_status;
    public List<AppmsgInfoBean> appmsg_info;
    public TextInfoBean text_info;
    public ImageInfoBean image_info;
    public AudioInfoBean audio_info;
    public VideoInfoBean video_info;

    public int getType() {
        return type;
    }

    public int getMsgid() {
        return msgid;
    }

    public SentInfoBean getSent_info() {
        return sent_info;
    }

    public List<AppmsgInfoBean> getAppmsg_info() {
        return appmsg_info;
    }

    public TextInfoBean getText_info() {
        return text_info;
    }

    public ImageInfoBean getImage_info() {
        return image_info;
    }

    public AudioInfoBean getAudio_info() {
        return audio_info;
    }

    public VideoInfoBean getVideo_info() {
        return video_info;
    }

    /** When the send happens or happened. */
    public static class SentInfoBean {
        /** Seconds since the epoch. */
        public int time;

        public int getTime() {
            return time;
        }
    }

    /** State of the send. */
    public static class SentResultBean {
        /** 2 sent, 5 failed (system busy), 7 deleted, 1/6/101..106 queued, rejected or sending. */
        public int msg_status;
        /** Whether a failed send may be sent again. */
        public boolean can_retry_masssend;
    }

    /** How many fans the send reached so far. */
    public static class SentStatusBean {
        public int succ;
        public int fail;
        public int progress;
    }

    /** One article of an article send. */
    public static class AppmsgInfoBean {
        public long appmsgid;
        public String title;
        public String cover;
        public String content_url;
        public int read_num;
        public int like_num;
        public boolean is_comment_enable;
        public long comment_id;
        public int comment_num;
        /** 11 original, 101 reprinted. */
        public int copyright_status;
        public boolean is_deleted;
        /** Whether (and how) the published article was corrected afterwards. */
        public int modify_status;

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getContent_url() {
            return content_url;
        }
    }

    /** The text of a text send. */
    public static class TextInfoBean {
        public String content;

        public String getContent() {
            return content;
        }
    }

    /** The image of an image send. */
    public static class ImageInfoBean {
        public String url;

        public String getUrl() {
            return url;
        }
    }

    /** The voice or video file of a send. */
    public static class AudioInfoBean {
        public String title;
        public int fileid;

        public String getTitle() {
            return title;
        }
    }

    /** The video (or voice) of a send: its title, cover and length in milliseconds. */
    public static class VideoInfoBean {
        public String title;
        public String cover;
        public long duration;

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }
    }
}
