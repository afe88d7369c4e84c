/*
 * Backs a list of mass-send history entries, turning each TimerSendMaterialData into one of five
 * row layouts picked by its type code: articles with up to eight slots, voice, text, image or
 * video. getView builds or reuses a row view, using the holder's four flags to tell whether a
 * recycled view fits the row's type. setAdapterData then fills the view and passes the shared
 * pieces to setSendStatus for the status line, and to the delete and modify helpers. Taps open
 * other screens with the send's msgid and a 1-based article index, or retry a failed send on a
 * background thread. Voice clips play through one static MediaPlayer that playHistoryVoice
 * replaces on each play. Data arrives through setAllData or addAllData, and only addAllData
 * refreshes the list.
 */
package com.solvevex.weixiaobao.func;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.PictureActivity;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.VedioPlayerActivity;
import com.solvevex.weixiaobao.activity.WvChangeWrongActivity;
import com.solvevex.weixiaobao.advert.ShowLongStrActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.TimerSendMaterialData;
import com.solvevex.weixiaobao.newfunc.DeleteHistoryActivity;
import com.solvevex.weixiaobao.utils.LoadingDialog;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.utils.ViewToolUtils;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群发历史消息
 */
public class SendHistoryAdapter extends BaseAdapter {
    /**
     * Rows shown by the list. After setAllData this is the caller's own list object, so later
     * addAllData calls append into that same list.
     */
    private List<TimerSendMaterialData> mData = new ArrayList<TimerSendMaterialData>();

    /**
     * Context used to inflate rows, start the screens that row taps open, resolve colors and show
     * toasts.
     */
    private Context mContext;

    private LayoutInflater lInflater;

    /**
     * Type codes held in TimerSendMaterialData.type. getView compares against these fields only
     * when it reuses a view, while both switches use the same numbers as literals, so any change
     * here must be made there as well.
     */
    public int sendHistoryTypeVoice = 3;

    private int sendHistoryTypeImageText = 9;

    private int sendHistoryTypeImage = 2;

    private int sendHistoryTypeVideo = 16;

    private int sendHistoryTypeText = 1;

    /**
     * Current account, loaded on the first bind by setAdapterData and kept after that. Its token
     * goes into the image and video URLs, and its cookie and token go into the retry request.
     */
    private Account account = null;

    /** The voice row whose clip plays; reset when another row's play releases that clip. */
    private ViewHolder playingHolder;

    /**
     * Seven divider IDs, one fewer than the eight article slots. Divider i belongs to slot i, so
     * slot 7 has no divider and each loop that reads this array skips index 7.
     */
    private int[] iDividerRID = {
            R.id.send_history_divider_1,
            R.id.send_history_divider_2,
            R.id.send_history_divider_3,
            R.id.send_history_divider_4,
            R.id.send_history_divider_5,
            R.id.send_history_divider_6,
            R.id.send_history_divider_7};

    /**
     * Root view of each of the eight article slots. This array and the ones below are read by the
     * same index, so entry i of each array belongs to one slot. The loops use the literal 8, so
     * adding a slot means changing every array and those loops together.
     */
    private int[] iLayoutRID = {
            R.id.send_history_layout_1,
            R.id.send_history_layout_2,
            R.id.send_history_layout_3,
            R.id.send_history_layout_4,
            R.id.send_history_layout_5,
            R.id.send_history_layout_6,
            R.id.send_history_layout_7,
            R.id.send_history_layout_8};

    private int[] iTitleRID = {
            R.id.send_history_title_1,
            R.id.send_history_title_2,
            R.id.send_history_title_3,
            R.id.send_history_title_4,
            R.id.send_history_title_5,
            R.id.send_history_title_6,
            R.id.send_history_title_7,
            R.id.send_history_title_8};

    /**
     * Cover image of each slot; slot 0 falls back to the big default picture and every other slot
     * to the small one.
     */
    private int[] iCoverImageRID = {
            R.id.send_history_cover_image_1,
            R.id.send_history_cover_image_2,
            R.id.send_history_cover_image_3,
            R.id.send_history_cover_image_4,
            R.id.send_history_cover_image_5,
            R.id.send_history_cover_image_6,
            R.id.send_history_cover_image_7,
            R.id.send_history_cover_image_8
    };

    /**
     * Read count per slot, shown as 阅读 followed by the number.
     */
    private int[] tvReadList = {
            R.id.tv_read_1,
            R.id.tv_read_2,
            R.id.tv_read_3,
            R.id.tv_read_4,
            R.id.tv_read_5,
            R.id.tv_read_6,
            R.id.tv_read_7,
            R.id.tv_read_8
    };

    /**
     * Like count per slot, shown as 赞 followed by the number.
     */
    private int[] tvGoodList = {
            R.id.tv_good_1,
            R.id.tv_good_2,
            R.id.tv_good_3,
            R.id.tv_good_4,
            R.id.tv_good_5,
            R.id.tv_good_6,
            R.id.tv_good_7,
            R.id.tv_good_8
    };

    /**
     * Comment count per slot; a tap opens the comment screen only while the article has comments
     * enabled.
     */
    private int[] tvCommentList = {
            R.id.tv_comment_1,
            R.id.tv_comment_2,
            R.id.tv_comment_3,
            R.id.tv_comment_4,
            R.id.tv_comment_5,
            R.id.tv_comment_6,
            R.id.tv_comment_7,
            R.id.tv_comment_8
    };

    /**
     * Delete link per slot, set by delMaterialArticle from the send status and the article's own
     * deleted flag.
     */
    private int[] tvDelList = {
            R.id.tv_del_1,
            R.id.tv_del_2,
            R.id.tv_del_3,
            R.id.tv_del_4,
            R.id.tv_del_5,
            R.id.tv_del_6,
            R.id.tv_del_7,
            R.id.tv_del_8
    };

    /**
     * Modify link per slot, set by setChangeData from the article's modify_status.
     */
    private int[] tvChgList = {
            R.id.tv_chg_1,
            R.id.tv_chg_2,
            R.id.tv_chg_3,
            R.id.tv_chg_4,
            R.id.tv_chg_5,
            R.id.tv_chg_6,
            R.id.tv_chg_7,
            R.id.tv_chg_8
    };

    /**
     * Stats block per slot, shown for slots that hold an article and hidden, along with the slot
     * root, for empty ones.
     */
    private int[] rlDatas = {
            R.id.rl_item_data_1,
            R.id.rl_item_data_2,
            R.id.rl_item_data_3,
            R.id.rl_item_data_4,
            R.id.rl_item_data_5,
            R.id.rl_item_data_6,
            R.id.rl_item_data_7,
            R.id.rl_item_data_8
    };

    /**
     * Keeps only the context; rows arrive later through setAllData or addAllData.
     */
    public SendHistoryAdapter(Context con) {
        mContext = con;
    }

    public int getCount() {
        // Null-safe because setAllData can store a null list, which then shows as an empty list.
        return (mData == null) ? 0 : mData.size();
    }

    public TimerSendMaterialData getItem(int position) {
        // An index outside the list, or a null list, yields null instead of throwing.
        TimerSendMaterialData jsonObj = null;
        try {
            jsonObj = mData.get(position);
        } catch (Exception e) {
        }
        return jsonObj;
    }

    public long getItemId(int position) {
        // The position serves as the ID, so an ID follows the place in the list, not the entry,
        // when the data changes.
        return position;
    }

    /**
     * 设置部分列表样式
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The whole bind runs inside one try. Any exception, such as a null nested field in the
        // row, is printed and the view is returned as it stands, possibly half filled.
        try {
            TimerSendMaterialData row = getItem(position);
            // The type picks both the layout inflated here and the branch that setAdapterData
            // fills.
            int type = row.type;
            ViewHolder viewHolder;
            // A new view gets a holder built for its type. A recycled view must be checked first:
            // getViewTypeCount is not overridden, so the list treats every row as the same type
            // and may hand back a view built for any of the five layouts.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // On a fresh view types 3, 1, 2 and 16 inflate their own layout; type 9 and any
                // other type inflate the article layout.
                switch (type) {
                    case 9:
                    default:
                        // The article layout has eight fixed slots; every slot view is looked up
                        // once here and kept in the holder's lists by slot index.
                        convertView = lInflater.from(mContext).inflate(R.layout.item_send_history, parent, false);

                        viewHolder.tvSendStatu = (TextView) convertView.findViewById(R.id.tv_send_status);
                        viewHolder.ivSendStatus = (ImageView) convertView.findViewById(R.id.iv_send_status);
                        viewHolder.llSendStatus = (LinearLayout) convertView.findViewById(R.id.ll_send_status);
                        viewHolder.tvSendRepeat = (TextView) convertView.findViewById(R.id.tv_repeat);
                        viewHolder.send_history_item_time = (TextView) convertView.findViewById(R.id.send_history_time);
                        // Fills each list with eight views in slot order. The i != 7 guard keeps
                        // iDividerRID, which has only seven IDs, from being read at index 7.
                        for (int i = 0; i < 8; i++) {
                            viewHolder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                            viewHolder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                            viewHolder.lTvReads.add((TextView) convertView.findViewById(tvReadList[i]));
                            viewHolder.lTvGoods.add((TextView) convertView.findViewById(tvGoodList[i]));
                            viewHolder.lTvComments.add((TextView) convertView.findViewById(tvCommentList[i]));
                            viewHolder.lTvDels.add((TextView) convertView.findViewById(tvDelList[i]));
                            viewHolder.lTvChgs.add((TextView) convertView.findViewById(tvChgList[i]));
                            viewHolder.lData.add((RelativeLayout) convertView.findViewById(rlDatas[i]));
                            viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                            if (i != 7) {
                                viewHolder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
                            }

                        }
                        break;
                    /** 语音 */
                    case 3:
                        // Voice rows look up the same tv_del, tv_repeat and status IDs as the
                        // other layouts but keep them in fields of their own, so each type's
                        // binding code reads only the set its layout filled.
                        convertView = lInflater.from(mContext).inflate(R.layout.voice_item, parent, false);
                        viewHolder.voiceBtn = (ImageView) convertView.findViewById(R.id.history_voice_btn);
                        viewHolder.voiceGif = (GifView) convertView.findViewById(R.id.gif_history);
                        viewHolder.llPlay = (LinearLayout) convertView.findViewById(R.id.ll_history_voice_btn);
                        viewHolder.voiceLength = (TextView) convertView.findViewById(R.id.history_voice_length);
                        viewHolder.voiceTitle = (TextView) convertView.findViewById(R.id.history_voice_title);
                        viewHolder.voiceSendTime = (TextView) convertView.findViewById(R.id.voice_history_time);
                        viewHolder.voiceState = (TextView) convertView.findViewById(R.id.voice_statement);

                        viewHolder.tvDelVc = (TextView) convertView.findViewById(R.id.tv_del);
                        viewHolder.tvSendRepeatVc = (TextView) convertView.findViewById(R.id.tv_repeat);
                        viewHolder.tvSendStatuVc = (TextView) convertView.findViewById(R.id.tv_send_status);
                        viewHolder.ivSendStatusVc = (ImageView) convertView.findViewById(R.id.iv_send_status);
                        viewHolder.llSendStatusVc = (LinearLayout) convertView.findViewById(R.id.ll_send_status);
                        // The flag marks this layout for the reuse check in the else branch; the
                        // other three flags stay false from the new holder.
                        viewHolder.isVoice = true;
                        break;
                    /** 文本 */
                    case 1:
                        convertView = lInflater.from(mContext).inflate(R.layout.text_item, null);
                        viewHolder.textSendTime = (TextView) convertView.findViewById(R.id.text_history_time);
                        viewHolder.historyText = (TextView) convertView.findViewById(R.id.history_text);

                        viewHolder.tvDelTx = (TextView) convertView.findViewById(R.id.tv_del);
                        viewHolder.tvSendStatuT = (TextView) convertView.findViewById(R.id.tv_send_status);
                        viewHolder.ivSendStatusT = (ImageView) convertView.findViewById(R.id.iv_send_status);
                        viewHolder.llSendStatusT = (LinearLayout) convertView.findViewById(R.id.ll_send_status);
                        viewHolder.tvSendRepeatT = (TextView) convertView.findViewById(R.id.tv_repeat);

                        viewHolder.isText = true;
                        break;
                    /** 图片 */
                    case 2:
                        convertView = lInflater.from(mContext).inflate(R.layout.image_item, null);
                        viewHolder.imageSendTime = (TextView) convertView.findViewById(R.id.image_send_time);
                        viewHolder.historyImg = (ImageView) convertView.findViewById(R.id.history_image);

                        viewHolder.tvDelIm = (TextView) convertView.findViewById(R.id.tv_del);
                        viewHolder.tvSendStatuIm = (TextView) convertView.findViewById(R.id.tv_send_status);
                        viewHolder.ivSendStatusIm = (ImageView) convertView.findViewById(R.id.iv_send_status);
                        viewHolder.llSendStatusIm = (LinearLayout) convertView.findViewById(R.id.ll_send_status);
                        viewHolder.tvSendRepeatIm = (TextView) convertView.findViewById(R.id.tv_repeat);

                        viewHolder.isImage = true;
                        break;
                    /** 视频 */
                    case 16:
                        convertView = lInflater.from(mContext).inflate(R.layout.vedio_item, null);
                        viewHolder.videoPlay = (ImageView) convertView.findViewById(R.id.history_video_play);
                        viewHolder.videoLength = (TextView) convertView.findViewById(R.id.histroy_video_time);
                        viewHolder.videoTime = (TextView) convertView.findViewById(R.id.vedio_send_time);
                        viewHolder.videoTitle = (TextView) convertView.findViewById(R.id.history_video_title);
                        viewHolder.videoCover = (ImageView) convertView.findViewById(R.id.history_video_cover);

                        viewHolder.tvDelVd = (TextView) convertView.findViewById(R.id.tv_del);
                        viewHolder.tvSendRepeatVd = (TextView) convertView.findViewById(R.id.tv_repeat);
                        viewHolder.tvSendStatuVd = (TextView) convertView.findViewById(R.id.tv_send_status);
                        viewHolder.ivSendStatusVd = (ImageView) convertView.findViewById(R.id.iv_send_status);
                        viewHolder.llSendStatusVd = (LinearLayout) convertView.findViewById(R.id.ll_send_status);

                        viewHolder.isVideo = true;
                        break;
                }
                // The holder rides on the view's tag, so a recycled view brings back both its
                // lookups and its layout flags.
                convertView.setTag(viewHolder);
            } else {
                // Reuse path. For each known type the old holder's flag decides; if it marks
                // another layout, a fresh view and holder replace the recycled one. Example: an
                // image row handed a view from a text row finds isImage false and inflates
                // image_item.
                if (type == sendHistoryTypeImage) {
                    viewHolder = (ViewHolder) convertView.getTag();
                    if (!viewHolder.isImage) {
                        viewHolder = new ViewHolder();
                        convertView = lInflater.from(mContext).inflate(R.layout.image_item, null);
                        viewHolder.historyImg = (ImageView) convertView.findViewById(R.id.history_image);
                        viewHolder.imageSendTime = (TextView) convertView.findViewById(R.id.image_send_time);

                        viewHolder.tvDelIm = (TextView) convertView.findViewById(R.id.tv_del);
                        viewHolder.tvSendStatuIm = (TextView) convertView.findViewById(R.id.tv_send_status);
                        viewHolder.ivSendStatusIm = (ImageView) convertView.findViewById(R.id.iv_send_status);
                        viewHolder.llSendStatusIm = (LinearLayout) convertView.findViewById(R.id.ll_send_status);
                        viewHolder.tvSendRepeatIm = (TextView) convertView.findViewById(R.id.tv_repeat);

                        viewHolder.isVoice = false;
                        viewHolder.isText = false;
                        viewHolder.isImage = true;
                        viewHolder.isVideo = false;
                        convertView.setTag(viewHolder);
                    }
                } else if (type == sendHistoryTypeText) {
                    viewHolder = (ViewHolder) convertView.getTag();
                    if (!viewHolder.isText) {
                        viewHolder = new ViewHolder();
                        convertView = lInflater.from(mContext).inflate(R.layout.text_item, null);
                        viewHolder.textSendTime = (TextView) convertView.findViewById(R.id.text_history_time);
                        viewHolder.historyText = (TextView) convertView.findViewById(R.id.history_text);

                        viewHolder.tvDelTx = (TextView) convertView.findViewById(R.id.tv_del);
                        viewHolder.tvSendStatuT = (TextView) convertView.findViewById(R.id.tv_send_status);
                        viewHolder.ivSendStatusT = (ImageView) convertView.findViewById(R.id.iv_send_status);
                        viewHolder.llSendStatusT = (LinearLayout) convertView.findViewById(R.id.ll_send_status);
                        viewHolder.tvSendRepeatT = (TextView) convertView.findViewById(R.id.tv_repeat);
                        viewHolder.isVoice = false;
                        viewHolder.isText = true;
                        viewHolder.isImage = false;
                        viewHolder.isVideo = false;
                        convertView.setTag(viewHolder);
                    }
                } else if (type == sendHistoryTypeVideo) {
                    viewHolder = (ViewHolder) convertView.getTag();
                    if (!viewHolder.isVideo) {
                        viewHolder = new ViewHolder();
                        convertView = lInflater.from(mContext).inflate(R.layout.vedio_item, null);
                        viewHolder.videoPlay = (ImageView) convertView.findViewById(R.id.history_video_play);
                        viewHolder.videoLength = (TextView) convertView.findViewById(R.id.histroy_video_time);
                        viewHolder.videoTime = (TextView) convertView.findViewById(R.id.vedio_send_time);
                        viewHolder.videoTitle = (TextView) convertView.findViewById(R.id.history_video_title);
                        viewHolder.videoCover = (ImageView) convertView.findViewById(R.id.history_video_cover);

                        viewHolder.tvDelVd = (TextView) convertView.findViewById(R.id.tv_del);
                        viewHolder.tvSendStatuVd = (TextView) convertView.findViewById(R.id.tv_send_status);
                        viewHolder.ivSendStatusVd = (ImageView) convertView.findViewById(R.id.iv_send_status);
                        viewHolder.llSendStatusVd = (LinearLayout) convertView.findViewById(R.id.ll_send_status);
                        viewHolder.tvSendRepeatVd = (TextView) convertView.findViewById(R.id.tv_repeat);

                        viewHolder.isVoice = false;
                        viewHolder.isText = false;
                        viewHolder.isImage = false;
                        viewHolder.isVideo = true;
                        convertView.setTag(viewHolder);
                    }
                } else if (type == sendHistoryTypeVoice) {
                    viewHolder = (ViewHolder) convertView.getTag();
                    if (!viewHolder.isVoice) {
                        viewHolder = new ViewHolder();
                        convertView = lInflater.from(mContext).inflate(R.layout.voice_item, null);
                        viewHolder.voiceBtn = (ImageView) convertView.findViewById(R.id.history_voice_btn);
                        viewHolder.voiceGif = (GifView) convertView.findViewById(R.id.gif_history);
                        viewHolder.llPlay = (LinearLayout) convertView.findViewById(R.id.ll_history_voice_btn);
                        viewHolder.voiceLength = (TextView) convertView.findViewById(R.id.history_voice_length);
                        viewHolder.voiceTitle = (TextView) convertView.findViewById(R.id.history_voice_title);
                        viewHolder.voiceSendTime = (TextView) convertView.findViewById(R.id.voice_history_time);
                        viewHolder.voiceState = (TextView) convertView.findViewById(R.id.voice_statement);

                        viewHolder.tvDelVc = (TextView) convertView.findViewById(R.id.tv_del);
                        viewHolder.tvSendStatuVc = (TextView) convertView.findViewById(R.id.tv_send_status);
                        viewHolder.ivSendStatusVc = (ImageView) convertView.findViewById(R.id.iv_send_status);
                        viewHolder.llSendStatusVc = (LinearLayout) convertView.findViewById(R.id.ll_send_status);
                        viewHolder.tvSendRepeatVc = (TextView) convertView.findViewById(R.id.tv_repeat);

                        viewHolder.isVoice = true;
                        viewHolder.isText = false;
                        viewHolder.isImage = false;
                        viewHolder.isVideo = false;
                        convertView.setTag(viewHolder);
                    }
                } else {
                    // Type 9 and every unknown type land here. A view from one of the four
                    // single-media layouts has one flag set and is replaced; only a view with all
                    // flags false, an article view, is kept.
                    viewHolder = (ViewHolder) convertView.getTag();
                    if (viewHolder.isVoice || viewHolder.isImage || viewHolder.isText || viewHolder.isVideo) {
                        viewHolder = new ViewHolder();
                        convertView = lInflater.from(mContext).inflate(R.layout.item_send_history, parent, false);
                        viewHolder.send_history_item_time = (TextView) convertView.findViewById(R.id.send_history_time);

                        viewHolder.tvSendStatu = (TextView) convertView.findViewById(R.id.tv_send_status);
                        viewHolder.ivSendStatus = (ImageView) convertView.findViewById(R.id.iv_send_status);
                        viewHolder.llSendStatus = (LinearLayout) convertView.findViewById(R.id.ll_send_status);
                        viewHolder.tvSendRepeat = (TextView) convertView.findViewById(R.id.tv_repeat);

                        for (int i = 0; i < 8; i++) {
                            viewHolder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                            viewHolder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                            viewHolder.lTvReads.add((TextView) convertView.findViewById(tvReadList[i]));
                            viewHolder.lTvGoods.add((TextView) convertView.findViewById(tvGoodList[i]));
                            viewHolder.lTvComments.add((TextView) convertView.findViewById(tvCommentList[i]));
                            viewHolder.lTvDels.add((TextView) convertView.findViewById(tvDelList[i]));
                            viewHolder.lTvChgs.add((TextView) convertView.findViewById(tvChgList[i]));
                            viewHolder.lData.add((RelativeLayout) convertView.findViewById(rlDatas[i]));
                            viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                            if (i != 7) {
                                viewHolder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
                            }
                        }
                        viewHolder.isVoice = false;
                        viewHolder.isImage = false;
                        viewHolder.isText = false;
                        viewHolder.isVideo = false;
                        convertView.setTag(viewHolder);
                    }
                }
            }

            // Binding runs for both new and reused views, so every helper must reset each view it
            // touches; a reused view still carries the text, visibility and listeners of its
            // previous row.
            setAdapterData(row, type, viewHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * Fills the holder for the row's type. Each branch reads only the holder fields its own layout
     * set, so the type passed must be the one the holder was built for.
     */
    private void setAdapterData(TimerSendMaterialData row, int type, ViewHolder viewHolder) throws JSONException {
        // Formats the voice duration as minutes and seconds. UTC keeps the device's time zone
        // offset out of a Date used as a span. Example: a duration of 75000 gives 01:15, and since
        // hours are not shown, 3675000 also gives 01:15.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Loaded only once per adapter; the image and video URLs below use the token of this
        // cached account.
        if (account == null) {
            account = WebchatComponent.getCurrentAccountInfo();
        }
        switch (type) {
            // Articles fill their slots and then the shared status line; there is no whole-send
            // delete here because each slot gets its own in setMaterialData.
            case 9:
                setMaterialData(row, viewHolder);
                setSendStatus(viewHolder.tvSendRepeat, viewHolder.tvSendStatu, viewHolder.ivSendStatus, viewHolder.llSendStatus, row);
                break;
            /** 语音 */
            case 3:
                Date d = new Date(row.video_info.duration);
                viewHolder.voiceLength.setText(sdf.format(d));
                viewHolder.voiceTitle.setText(row.video_info.title);
                final int voice_id = row.msgid;
                final String voiceUrl = "https://mp.weixin.qq.com/cgi-bin/getvoicedata?msgid=" + voice_id + "&fileid=&source=mass&token=" + account.getToken() + "&lang=zh_CN";

                try {

                    MPWeixinUtil.getHistoryVoiceDataUrl(WebchatComponent.getCurrentAccountInfo().getToken(), voice_id + "");
                    // Tap on the play icon: the row that was playing, if any, is put back to its
                    // idle look first, then this row becomes playingHolder and shows the animated
                    // GIF while the clip loads.
                    viewHolder.voiceBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (viewHolder.voiceState != null) {
                                if (playingHolder != null) {
                                    playingHolder.voiceState.setText("");
                                    playingHolder.voiceBtn.setVisibility(View.VISIBLE);
                                    playingHolder.voiceGif.setVisibility(View.GONE);
                                }
                                playingHolder = viewHolder;
                                viewHolder.voiceBtn.setVisibility(View.GONE);
                                viewHolder.voiceGif.setVisibility(View.VISIBLE);
                                viewHolder.voiceGif.setGifImage(R.mipmap.gif_history_voice);
                                viewHolder.voiceGif.setGifImageType(GifView.GifImageType.COVER);
                                // After this call mediaPlayer holds the new player for this clip,
                                // or null if setup failed, in which case no listener is added.
                                playHistoryVoice(mContext, viewHolder.voiceState, voice_id + "");
                                final MediaPlayer player = mediaPlayer;
                                if (player != null) {
                                    // A MediaPlayer keeps one completion listener, so this one
                                    // replaces the listener playHistoryVoice set and must repeat
                                    // its stop, text clear, release and null steps while also
                                    // restoring this row's play icon.
                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.stop();
                                            viewHolder.voiceState.setText("");
                                            mp.release();
                                            // Clears the static reference only while it still
                                            // points at this player, so a newer clip started from
                                            // another row is not dropped.
                                            if (mediaPlayer == mp) {
                                                mediaPlayer = null;
                                            }
                                            viewHolder.voiceBtn.setVisibility(View.VISIBLE);
                                            viewHolder.voiceGif.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        }
                    });
                    viewHolder.voiceGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stop is acted on only while audio is playing; the player is then
                            // released and cleared.
                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    viewHolder.voiceBtn.setVisibility(View.VISIBLE);
                                    viewHolder.voiceGif.setVisibility(View.GONE);
                                    // Stop, reset and release run in this order, then the static
                                    // reference is cleared so a later play or tap finds no player.
                                    mediaPlayer.stop();
                                    viewHolder.voiceState.setText("");
                                    mediaPlayer.reset();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                            }

                        }
                    });

                } catch (Exception e) {
                    e.getMessage().toString();
                }

                // The send time is shown for the voice row, then the status line and the
                // whole-send delete button are set.
                viewHolder.voiceSendTime.setText(ToolUtil.formatDataTime(row.sent_info.time, "yyyy-MM-dd HH:mm:ss"));

                setSendStatus(viewHolder.tvSendRepeatVc, viewHolder.tvSendStatuVc, viewHolder.ivSendStatusVc, viewHolder.llSendStatusVc, row);

                // Single-item sends are deleted as a whole, through delSendMaterial with index 1.
                delSendMaterial(viewHolder.tvDelVc, row);

                break;
            /** 文本 */
            case 1:
                viewHolder.textSendTime.setText(ToolUtil.formatDataTime(row.sent_info.time, "yyyy-MM-dd HH:mm:ss"));
                // The body is decoded from HTML entities once; the same string is shown in the row
                // and passed to the full-text screen on tap.
                final String content = ToolUtil.htmlspecialcharsDecode(row.text_info.content);
                viewHolder.historyText.setText(content);

                viewHolder.historyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ShowLongStrActivity.class);
                        intent.putExtra("content", content);
                        intent.putExtra("title", "群发文字");
                        mContext.startActivity(intent);
                    }
                });

                setSendStatus(viewHolder.tvSendRepeatT, viewHolder.tvSendStatuT, viewHolder.ivSendStatusT, viewHolder.llSendStatusT, row);

                delSendMaterial(viewHolder.tvDelTx, row);

                break;
            /** 图片 */
            case 2:
                int id = row.msgid;
                final int data_time = row.sent_info.time;
                // Both image URLs carry the cached token, the msgid and the send time as ow; only
                // mode differs, small for the list thumbnail and big for the full-screen view.
                String image_url = "https://mp.weixin.qq.com/cgi-bin/getimgdata?token=" +
                        account.getToken() +
                        "&msgid=" + id
                        + "&mode=small&source=mass&fileId=0&ow="
                        + data_time;
                final String big_image_url = "https://mp.weixin.qq.com/cgi-bin/getimgdata?token=" +
                        account.getToken() +
                        "&msgid=" +
                        id + "&mode=big&source=mass&fileId=0&ow=" + data_time;
                WebchatComponent.displayImage(mContext, viewHolder.historyImg, image_url, R.mipmap.fail, R.mipmap.fail);

                viewHolder.historyImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Intent it = new Intent(mContext, PictureActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("src", big_image_url);
                        it.putExtras(bundle);
                        // NEW_TASK lets the picture screen start even when mContext is not an
                        // activity.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(it);
                    }
                });
                viewHolder.imageSendTime.setText(ToolUtil.formatDataTime(data_time, "yyyy-MM-dd HH:mm:ss"));

                setSendStatus(viewHolder.tvSendRepeatIm, viewHolder.tvSendStatuIm, viewHolder.ivSendStatusIm, viewHolder.llSendStatusIm, row);

                delSendMaterial(viewHolder.tvDelIm, row);

                break;
            /** 视频 */
            case 16:
                viewHolder.videoTitle.setText(row.video_info.title);
                // The video is fetched by the send's msgid; the player sends the account's cookie.
                final String video_url = MPWeixinUtil.getMyMedioDataUrl(account.getToken(), row.msgid + "");
                viewHolder.videoPlay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // isShowMixedBtn goes as the string false, not as a boolean extra.
                        Intent it = new Intent(mContext, VedioPlayerActivity.class);
                        it.putExtra("title", "视频播放");
                        it.putExtra("url", video_url);
                        it.putExtra("isShowMixedBtn", "false");
                        mContext.startActivity(it);
                    }
                });

                // The cover comes straight from video_info.cover, with the default video picture
                // shown while loading or on failure.
                WebchatComponent.displayImage(mContext, viewHolder.videoCover, row.video_info.cover, R.mipmap.video_defualt, R.mipmap.video_defualt);

                viewHolder.videoTime.setText(ToolUtil.formatDataTime(row.sent_info.time, "yyyy-MM-dd HH:mm:ss"));

                setSendStatus(viewHolder.tvSendRepeatVd, viewHolder.tvSendStatuVd, viewHolder.ivSendStatusVd, viewHolder.llSendStatusVd, row);

                delSendMaterial(viewHolder.tvDelVd, row);

                break;
        }

    }

    /**
     * Sets the whole-send delete button for voice, text, image and video rows. It starts visible
     * and is hidden for statuses 1, 6 and 101 to 106, which setSendStatus shows as queued, failed
     * review or in progress.
     */
    private void delSendMaterial(TextView tvDel, TimerSendMaterialData row) throws JSONException {
        int msg_status = row.sent_result.msg_status;
        final int article_id = row.msgid;
        tvDel.setVisibility(View.VISIBLE);
        switch (msg_status) {
            case 1:
            case 6:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
                tvDel.setVisibility(View.GONE);
                break;
        }
        // Status 7 shows an empty red label with no icon. A no-op listener, rather than none,
        // replaces the delete action that a reused view may still carry.
        if (msg_status == 7) {
            tvDel.setText("");
            tvDel.setTextColor(ToolUtil.getResourceColor(mContext, R.color.red_cancle));
            tvDel.setCompoundDrawables(null, null, null, null);
            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            tvDel.setText("删除");
            ViewToolUtils.showTextViewDrawable(mContext, tvDel, R.mipmap.icon_del_history, 0);

            tvDel.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_text));
            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A msgid of 0 makes the tap do nothing. idx is always 1 here, since a
                    // single-item send has only one position.
                    if (article_id != 0) {
                        Intent intent = new Intent(mContext, DeleteHistoryActivity.class);
                        intent.putExtra("msgid", "" + article_id);
                        intent.putExtra("idx", 0 + 1);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

    }


    /**
     * Sets the status icon, text and color from sent_result.msg_status, and shows the retry link
     * only when status 5 allows a retry. Counts come from sent_status and stay 0 when it is null.
     * Example: status 2 with succ 120 and fail 3 shows 成功发送120人，失败3人.
     */
    private void setSendStatus(TextView tvRepeatSend, TextView tvSendStatu, ImageView ivSendStatus, LinearLayout ll, TimerSendMaterialData row) throws JSONException {
        int msg_status = row.sent_result.msg_status;
        final int msgid = row.msgid;

        String msg = "";
        int successMan = 0;
        int failMan = 0;
        int progress = 0;
        if (row.sent_status != null) {
            successMan = row.sent_status.succ;
            failMan = row.sent_status.fail;
            progress = row.sent_status.progress;
        }
        // Hidden first so a reused view does not keep a retry link from an earlier row that had
        // one.
        tvRepeatSend.setVisibility(View.GONE);
        switch (msg_status) {
            case 2:
                ivSendStatus.setImageResource(R.mipmap.ic_success_send);

                msg = "成功发送" + successMan + "人，失败" + failMan + "人";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                break;
            case 5:
                ivSendStatus.setImageResource(R.mipmap.ic_fail_send);
                msg = "系统繁忙，请稍后重试。";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                boolean can_retry_masssend = row.sent_result.can_retry_masssend;
                // Only when the server marks the send as retryable is the link shown and given a
                // listener.
                if (can_retry_masssend) {
                    tvRepeatSend.setVisibility(View.VISIBLE);
                    tvRepeatSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUtil.showNotice(mContext, "确定", "确定要补发吗？", new dialogUtil.Callback() {

                                @Override
                                public void exec() throws IOException {

                                    // exec runs after the user confirms; the loading dialog is
                                    // shown on the UI thread before the request thread starts.
                                    final LoadingDialog dialog = new LoadingDialog(mContext);
                                    dialog.showIndicator("正在发送...");

                                    // The request runs off the main thread because Android forbids
                                    // network calls there. Every outcome is posted back to the
                                    // main looper, where the dialog is hidden and a toast shown.
                                    Thread thread = new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                // Uses the adapter's cached account, so a bind must
                                                // have run first; the reply's base_resp.ret decides
                                                // success.
                                                Response response = MPWeixinUtil.reSendMasssendAction(account.getCookie(), account.getToken(), ""+row.msgid);
                                                JSONObject jsonObject = new JSONObject(response.body().string());
                                                final JSONObject base_resp=jsonObject.getJSONObject("base_resp");
                                                final int ret=jsonObject.getJSONObject("base_resp").getInt("ret");
                                                final String errMsg=base_resp.has("err_msg")?base_resp.getString("err_msg"):"";
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    public void run() {
                                                        // A nonzero ret shows err_msg followed directly by
                                                        // the code. Example: err_msg busy and ret 200 give
                                                        // 补发失败 busy200; with no err_msg, only the code
                                                        // follows.
                                                        if (ret != 0) {
                                                            dialog.hideIndicator();
                                                            Toast.makeText(mContext, "补发失败 " + errMsg + ret, Toast.LENGTH_LONG).show();

                                                        } else {
                                                            dialog.hideIndicator();
                                                            Toast.makeText(mContext, "补发成功", Toast.LENGTH_SHORT).show();
                                                            // The adapter does not refresh itself on success; it
                                                            // only sends a DELETE_HISTORY_ARTICLE broadcast.
                                                            mContext.sendBroadcast(new Intent("DELETE_HISTORY_ARTICLE"));

                                                        }
                                                    }
                                                });

                                            } catch (Exception e) {
                                                // Network errors, unparsable replies and missing
                                                // keys all end here, with a generic failure toast
                                                // posted to the main thread.
                                                e.printStackTrace();
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    public void run() {
                                                        dialog.hideIndicator();
                                                        Toast.makeText(mContext, "补发失败", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    thread.start();

                                }
                            });
                        }
                    });
                }
                break;
            case 7:
                ivSendStatus.setImageResource(R.mipmap.ic_fail_send);
                msg = "已删除";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                break;
            // Statuses 1 and 101 to 104 share the waiting icon and the queue message.
            case 1:
            case 101:
            case 102:
            case 103:
            case 104:
                ivSendStatus.setImageResource(R.mipmap.ic_wait_send);
                msg = "正在排队等候系统发送，可能需要10-20分钟";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                break;
            case 8:
                ivSendStatus.setImageResource(R.mipmap.ic_fail_send);
                msg = "此内容被多次投诉，无法查看";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                break;
            case 6:
                ivSendStatus.setImageResource(R.mipmap.ic_fail_send);
                msg = "文章审核未通过，无法发送";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                break;
            // Statuses 105 and 106 show progress. Example: succ 50 and progress 40 give
            // 已发送50人，发送进度为40%.
            case 105:
            case 106:
                ivSendStatus.setImageResource(R.mipmap.ic_wait_send);
                msg = "已发送" + successMan + "人，发送进度为" + progress + "%";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                break;
            // Any unlisted status shows its raw code with the success icon. Example: 9 gives
            // 群发状态：9.
            default:
                ivSendStatus.setImageResource(R.mipmap.ic_success_send);
                msg = "群发状态：" + msg_status;
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
        }
        tvSendStatu.setText(msg);
    }

    /**
     * Fills the eight article slots from appmsg_info. Slots that have an article are shown and
     * wired; the rest are emptied and hidden. Articles past the eighth are not shown, and every
     * filled slot passes the send's msgid and msg_status to its delete link.
     */
    private void setMaterialData(TimerSendMaterialData row, ViewHolder viewHolder) throws JSONException {

        List<TimerSendMaterialData.AppmsgInfoBean> appmsg_info = row.appmsg_info;
        final int article_id = row.msgid;
        int msg_status = row.sent_result.msg_status;
        for (int i = 0; i < 8; i++) {
            if (i < appmsg_info.size()) {
                final TimerSendMaterialData.AppmsgInfoBean history_item = appmsg_info.get(i);
                String copyRight = "";
                final int copyright_status = history_item.copyright_status;
                // Codes 11 and 101 put a green tag before the title; any other code adds nothing.
                if (copyright_status == 11) {
                    copyRight = "<font color=#46c68b>[原创]</font>";
                } else if (copyright_status == 101) {
                    copyRight = "<font color=#46c68b>[转载]</font>";
                }
                final String title = history_item.title;

                // The tag is HTML, so the joined string is entity-decoded and then parsed by
                // Html.fromHtml, which renders the color.
                viewHolder.lTvTitle.get(i).setText(Html.fromHtml(ToolUtil.htmlspecialcharsDecode(copyRight + title)));
                ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);

                viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);
                viewHolder.lData.get(i).setVisibility(View.VISIBLE);
                final String url = history_item.content_url;

                // Tapping the slot opens the article in WebActivity with its decoded content URL
                // and its raw title.
                viewHolder.lLayout.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "详情");
                        bundle.putString("url", ToolUtil.htmlspecialcharsDecode(url));
                        bundle.putString("headline", title);
                        bundle.putString("nick_name", "");
                        Intent it = new Intent(mContext, com.solvevex.weixiaobao.WebActivity.class);
                        it.putExtras(bundle);
                        mContext.startActivity(it);
                    }
                });
                // Guards slot 7, which has no divider. Divider i is hidden under the last article.
                // Example: three articles leave dividers 0 and 1 shown and 2 hidden, while slots 3
                // to 6 hide theirs in the else branch.
                if (i < viewHolder.lIvDivider.size()) {
                    viewHolder.lIvDivider.get(i).setVisibility((i == (appmsg_info.size() - 1)) ? View.GONE : View.VISIBLE);
                }
                WebchatComponent.displayImage(mContext, ivCoverImage, history_item.cover, (i == 0) ? R.mipmap.article_default_big : R.mipmap.article_default, R.mipmap.article_default);
                final boolean is_deleted = history_item.is_deleted;
                TextView tvDel = viewHolder.lTvDels.get(i);
                final int seq =i;
                // The slot index is passed along so the delete screen receives the article's
                // 1-based position.
                delMaterialArticle(article_id + "", msg_status, is_deleted, tvDel, seq);

                viewHolder.lTvReads.get(i).setText("阅读" + history_item.read_num);
                viewHolder.lTvReads.get(i).setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_text));

                viewHolder.lTvGoods.get(i).setText("赞" + history_item.like_num);
                viewHolder.lTvGoods.get(i).setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_text));

                final boolean is_comment_enable = history_item.is_comment_enable;
                // When comments are disabled, the comment text and listener are cleared, because a
                // recycled view may still carry those of its previous row.
                if (is_comment_enable) {
                    final long commentId = history_item.comment_id;
                    viewHolder.lTvComments.get(i).setText("留言" + history_item.comment_num);

                    viewHolder.lTvComments.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ArticleCommentActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("commentId", commentId + "");
                            intent.putExtra("url", history_item.content_url);
                            mContext.startActivity(intent);
                        }
                    });

                } else {
                    viewHolder.lTvComments.get(i).setText("");
                    viewHolder.lTvComments.get(i).setOnClickListener(null);
                }
                // The modify link is set last, from the article's modify_status.
                setChangeData(row, viewHolder, i, history_item);

            } else {
                // Empty slot: title cleared, cover bitmap dropped and both layouts hidden, so a
                // reused view shows no leftover article.
                viewHolder.lTvTitle.get(i).setText("");
                viewHolder.lData.get(i).setVisibility(View.GONE);
                ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);
                ivCoverImage.setImageBitmap(null);
                viewHolder.lLayout.get(i).setVisibility(View.GONE);
                if (i != 7) {
                    viewHolder.lIvDivider.get(i).setVisibility(View.GONE);
                }
            }
        }

        // One send time covers the whole article row.
        viewHolder.send_history_item_time.setText(ToolUtil.formatDataTime(row.sent_info.time, "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Sets the modify link of slot i. Statuses 1, 2 and 4 allow editing and open
     * WvChangeWrongActivity with the 1-based index. Statuses 3 and -3 show a fixed grey label with
     * no icon and a no-op listener that replaces any earlier action.
     */
    private void setChangeData(final TimerSendMaterialData row, ViewHolder viewHolder, final int i, final TimerSendMaterialData.AppmsgInfoBean history_item) {
        TextView tvChg = viewHolder.lTvChgs.get(i);
        int modify_status = history_item.modify_status;
        switch (modify_status) {
            case 1:
            case 2:
            case 4:
                tvChg.setText("修改");
                ViewToolUtils.showTextViewDrawable(mContext, tvChg, R.mipmap.icon_history_chg, 0);

                tvChg.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_text));
                tvChg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent it = new Intent(mContext, WvChangeWrongActivity.class);
                        it.putExtra("idx", i + 1);
                        // msgid goes as an int here, while the delete screens receive it as a
                        // string.
                        it.putExtra("msgid", row.msgid);
                        it.putExtra("url", history_item.content_url);
                        it.putExtra("appmsgid", history_item.appmsgid + "");
                        mContext.startActivity(it);
                    }
                });
                break;
            case 3:
                tvChg.setText("已修改");
                tvChg.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));

                tvChg.setCompoundDrawables(null, null, null, null);
                tvChg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case -3:
                tvChg.setText("不可修改");
                tvChg.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                tvChg.setCompoundDrawables(null, null, null, null);
                tvChg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
        }
    }

    /**
     * Sets one slot's delete link. Visibility follows the send's status as in delSendMaterial,
     * while the label follows the article's own is_deleted flag, so a deleted article shows 已删除
     * even when its send otherwise allows deletion.
     */
    private void delMaterialArticle(String article_id, int msg_status, boolean is_deleted, TextView tvDel, int seq) {
        tvDel.setVisibility(View.VISIBLE);
        switch (msg_status) {
            case 1:
            case 6:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
                tvDel.setVisibility(View.GONE);
                break;
        }
        if (!is_deleted) {
            tvDel.setText("删除");
            ViewToolUtils.showTextViewDrawable(mContext, tvDel, R.mipmap.icon_del_history, 0);
            tvDel.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_text));
            final String finalArticle_id = article_id;
            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DeleteHistoryActivity.class);
                    intent.putExtra("msgid", finalArticle_id);
                    // idx is the 1-based slot position; the third article sends 3.
                    intent.putExtra("idx", seq + 1);
                    mContext.startActivity(intent);
                }
            });
        } else {
            tvDel.setText("已删除");
            tvDel.setTextColor(ToolUtil.getResourceColor(mContext, R.color.red_cancle));
            tvDel.setCompoundDrawables(null, null, null, null);
            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
    }


    /**
     * Lookups for one row view plus flags telling which layout it was built from. Each layout
     * fills only its own group of fields and leaves the rest null. At most one flag is true, and
     * all four false means the article layout.
     */
    public class ViewHolder implements Cloneable {

        public LinearLayout llSendStatus;
        public LinearLayout llSendStatusT;
        public LinearLayout llSendStatusIm;
        public LinearLayout llSendStatusVc;
        public LinearLayout llSendStatusVd;
        public TextView tvSendStatu;
        public TextView tvSendStatuT;
        public TextView tvSendStatuIm;
        public TextView tvSendStatuVc;
        public TextView tvSendStatuVd;

        public ImageView ivSendStatus;
        public ImageView ivSendStatusT;
        public ImageView ivSendStatusIm;
        public ImageView ivSendStatusVc;
        public ImageView ivSendStatusVd;

        public TextView tvSendRepeat;
        public TextView tvSendRepeatT;
        public TextView tvSendRepeatIm;
        public TextView tvSendRepeatVc;
        public TextView tvSendRepeatVd;

        public TextView tvDelTx;
        public TextView tvDelVc;
        public TextView tvDelVd;
        public TextView tvDelIm;

        /**公用*/
        //群发时间
        public TextView send_history_item_time;
        /**
         * Per-slot lists for the article layout, each holding eight views in slot order except
         * lIvDivider, which holds seven.
         */
        public List<RelativeLayout> lLayout = new ArrayList<RelativeLayout>();
        public List<RelativeLayout> lData = new ArrayList<RelativeLayout>();
        public List<TextView> lTvTitle = new ArrayList<TextView>();
        public List<TextView> lTvReads = new ArrayList<TextView>();
        public List<TextView> lTvGoods = new ArrayList<TextView>();
        public List<TextView> lTvComments = new ArrayList<TextView>();
        public List<TextView> lTvDels = new ArrayList<TextView>();
        public List<TextView> lTvChgs = new ArrayList<TextView>();
        public List<ImageView> lIvCoverImage = new ArrayList<ImageView>();
        public List<ImageView> lIvDivider = new ArrayList<ImageView>();

        /** 文本*/
        //群发文本
        public TextView historyText;
        //群发文本时间
        public TextView textSendTime;

        /** 图片*/
        public TextView imageSendTime;
        public ImageView historyImg;

        /** 语音 */
        public ImageView voiceBtn;
        public GifView voiceGif;
        private LinearLayout llPlay;
        public TextView voiceLength;
        public TextView voiceTitle;
        public TextView voiceSendTime;
        public TextView voiceState;


        /** 视频*/
        public ImageView videoPlay;
        public TextView videoLength;
        public TextView videoTitle;
        public TextView videoTime;
        public ImageView videoCover;


        /**
         * getView reads these to decide whether a recycled view can serve a row of a given type.
         */
        public boolean isVoice = false;
        public boolean isVideo = false;
        public boolean isText = false;
        public boolean isImage = false;

    }

    /**
     * A single static player is shared by every row and every adapter instance. Each play releases
     * the earlier player and replaces the reference with a new one, and completion releases it and
     * sets it to null, so callers must null-check before use.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Last voice URI given to the player, replaced on each play.
     */
    public static Uri uri;

    /**
     * 播放群发历史语音，请求时带上当前账号的Cookie
     */
    public static void playHistoryVoice(final Context context, final TextView textView, String id) {
        // Reads the current account again, not the adapter's cached one, for both the token in the
        // URL and the Cookie header.
        Account account = WebchatComponent.getCurrentAccountInfo();
        String requestUrl = MPWeixinUtil.getHistoryVoiceDataUrl(account.getToken(), id);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", account.getCookie());
        try{
            // Any earlier player, from this row or another, is released before the new one is
            // made, so only one clip plays at a time.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            uri=Uri.parse(com.solvevex.weixiaobao.utils.OkhttpUtil.url(requestUrl));
            // Passing the headers map makes the player send the Cookie with its HTTP request for
            // the audio.
            mediaPlayer.setDataSource(context, uri, headers);
            // prepareAsync() does not block; playback starts and the status text is set once the
            // prepared listener fires.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                mp.start();
                textView.setText("正在播放...");
            }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.stop();
                mp.release();
                Log.e("11111111", "Error on Listener,what:" + what + "extra:" + extra);
                return false;
            }
            });

            // When called from a voice row, the row replaces this listener right after this method
            // returns.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    textView.setText("");
                    mp.release();
                    if (mediaPlayer == mp) {
                        mediaPlayer = null;
                    }
                }
            });
            // A MediaPlayer holds a single error listener, so this one replaces the one set above
            // and only the toast runs. Returning false lets the player go on to call the
            // completion listener, which clears the text and releases the player.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
            mediaPlayer.prepareAsync();

        }catch (Exception e){
            // Setup errors, such as a bad URI or data source, release the partial player and clear
            // the static reference, so callers see null and skip their listener.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            Toast.makeText(context,e.getMessage()!=null ? e.getMessage():"系统错误",Toast.LENGTH_SHORT).show();
        }
    }



    public boolean clear() {
        // Swaps in a fresh empty list without notifying; call notifyDataSetChanged afterwards for
        // the list to update.
        mData = new ArrayList<TimerSendMaterialData>();
        return true;
    }

    public boolean setAllData(List<TimerSendMaterialData> data) {

        try {
            // Stores the caller's list itself and does not notify, so the caller must refresh;
            // later addAllData calls add into that same list.
            mData = data;
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public void addAllData(List<TimerSendMaterialData> data) {

        try {
            // Appends and then refreshes. If the add throws, for example on a null argument, the
            // error is dropped and the list still refreshes with its old content.
            mData.addAll(data);
        } catch (Exception e) {
        }
        notifyDataSetChanged();
    }

}
