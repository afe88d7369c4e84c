/*
 * The read figures of one day (ref_date, yyyy-MM-dd) for the articles of an official account,
 * from the WeChat data pages: readers (_user) and reads (_count) of the article page in total,
 * of the original-article page, of shares and of favourites, and the article-page reads split by
 * where the reader came from (int_page_from_<scene>_read_*: chat session, friends, moments feed,
 * history page, other, "Top Stories" (kanyikan), search (souyisou), session and message list).
 * The screens fill the public fields directly or parse them with Gson from the WeChat reply, so
 * the field names are its keys. It is Parcelable so that a screen can hand its day list to the
 * landscape chart.
 */
package com.solvevex.weixiaobao.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleDetailData implements Parcelable {

    public String ref_date = "";

    /** Article page, all sources. */
    public int int_page_read_user;
    public int int_page_read_count;

    /** Original-article page. */
    public int ori_page_read_user;
    public int ori_page_read_count;

    /** Shares. */
    public int share_user;
    public int share_count;

    /** Added to favourites. */
    public int add_to_fav_user;
    public int add_to_fav_count;

    /** Article page by source. */
    public int int_page_from_session_read_user;
    public int int_page_from_session_read_count;
    public int int_page_from_friends_read_user;
    public int int_page_from_friends_read_count;
    public int int_page_from_feed_read_user;
    public int int_page_from_feed_read_count;
    public int int_page_from_hist_msg_read_user;
    public int int_page_from_hist_msg_read_count;
    public int int_page_from_other_read_user;
    public int int_page_from_other_read_count;
    public int int_page_from_kanyikan_read_user;
    public int int_page_from_kanyikan_read_count;
    public int int_page_from_souyisou_read_user;
    public int int_page_from_souyisou_read_count;
    public int int_page_from_session_and_msg_list_read_user;
    public int int_page_from_session_and_msg_list_read_count;

    public ArticleDetailData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ArticleDetailData(Parcel in) {
        ref_date = in.readString();
        int_page_read_user = in.readInt();
        int_page_read_count = in.readInt();
        ori_page_read_user = in.readInt();
        ori_page_read_count = in.readInt();
        share_user = in.readInt();
        share_count = in.readInt();
        add_to_fav_user = in.readInt();
        add_to_fav_count = in.readInt();
        int_page_from_session_read_user = in.readInt();
        int_page_from_session_read_count = in.readInt();
        int_page_from_friends_read_user = in.readInt();
        int_page_from_friends_read_count = in.readInt();
        int_page_from_feed_read_user = in.readInt();
        int_page_from_feed_read_count = in.readInt();
        int_page_from_hist_msg_read_user = in.readInt();
        int_page_from_hist_msg_read_count = in.readInt();
        int_page_from_other_read_user = in.readInt();
        int_page_from_other_read_count = in.readInt();
        int_page_from_kanyikan_read_user = in.readInt();
        int_page_from_kanyikan_read_count = in.readInt();
        int_page_from_souyisou_read_user = in.readInt();
        int_page_from_souyisou_read_count = in.readInt();
        int_page_from_session_and_msg_list_read_user = in.readInt();
        int_page_from_session_and_msg_list_read_count = in.readInt();
    }

    public static final Creator<ArticleDetailData> CREATOR = new Creator<ArticleDetailData>() {
        @Override
        public ArticleDetailData createFromParcel(Parcel in) {
            return new ArticleDetailData(in);
        }

        @Override
        public ArticleDetailData[] newArray(int size) {
            return new ArticleDetailData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ref_date);
        dest.writeInt(int_page_read_user);
        dest.writeInt(int_page_read_count);
        dest.writeInt(ori_page_read_user);
        dest.writeInt(ori_page_read_count);
        dest.writeInt(share_user);
        dest.writeInt(share_count);
        dest.writeInt(add_to_fav_user);
        dest.writeInt(add_to_fav_count);
        dest.writeInt(int_page_from_session_read_user);
        dest.writeInt(int_page_from_session_read_count);
        dest.writeInt(int_page_from_friends_read_user);
        dest.writeInt(int_page_from_friends_read_count);
        dest.writeInt(int_page_from_feed_read_user);
        dest.writeInt(int_page_from_feed_read_count);
        dest.writeInt(int_page_from_hist_msg_read_user);
        dest.writeInt(int_page_from_hist_msg_read_count);
        dest.writeInt(int_page_from_other_read_user);
        dest.writeInt(int_page_from_other_read_count);
        dest.writeInt(int_page_from_kanyikan_read_user);
        dest.writeInt(int_page_from_kanyikan_read_count);
        dest.writeInt(int_page_from_souyisou_read_user);
        dest.writeInt(int_page_from_souyisou_read_count);
        dest.writeInt(int_page_from_session_and_msg_list_read_user);
        dest.writeInt(int_page_from_session_and_msg_list_read_count);
    }

    public int getInt_page_from_session_read_user() {
        return int_page_from_session_read_user;
    }

    public int getInt_page_from_session_read_count() {
        return int_page_from_session_read_count;
    }

    public int getInt_page_from_friends_read_user() {
        return int_page_from_friends_read_user;
    }

    public int getInt_page_from_friends_read_count() {
        return int_page_from_friends_read_count;
    }

    public int getInt_page_from_feed_read_user() {
        return int_page_from_feed_read_user;
    }

    public int getInt_page_from_feed_read_count() {
        return int_page_from_feed_read_count;
    }

    public int getInt_page_from_hist_msg_read_user() {
        return int_page_from_hist_msg_read_user;
    }

    public int getInt_page_from_hist_msg_read_count() {
        return int_page_from_hist_msg_read_count;
    }

    public int getInt_page_from_other_read_user() {
        return int_page_from_other_read_user;
    }

    public int getInt_page_from_other_read_count() {
        return int_page_from_other_read_count;
    }

    public int getInt_page_from_kanyikan_read_user() {
        return int_page_from_kanyikan_read_user;
    }

    public int getInt_page_from_kanyikan_read_count() {
        return int_page_from_kanyikan_read_count;
    }

    public int getInt_page_from_souyisou_read_user() {
        return int_page_from_souyisou_read_user;
    }

    public int getInt_page_from_souyisou_read_count() {
        return int_page_from_souyisou_read_count;
    }
}
