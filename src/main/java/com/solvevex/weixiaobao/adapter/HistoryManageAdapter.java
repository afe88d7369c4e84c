/*
 * Shows a list of sent-message history records, each a JSON object whose integer "type" picks a
 * text, image, voice, video or article layout, and lets the user delete, resend or pick articles
 * from them. getView chooses or rebuilds a row view with a ViewHolder, and setAdapterData fills it
 * from the row. setSendStatus and delSendMaterial share the status and delete controls that each
 * non-article layout has. Article items are chosen by "id_seq" keys kept in selectPositions; each
 * change to that list is broadcast as a "CHANGE_DELETE_NUMBER" intent carrying the new count.
 * Voice playback goes through one static MediaPlayer, so starting any clip releases the one before
 * it.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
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
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.advert.ShowLongStrActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryManageAdapter extends BaseAdapter {

    /**
     * Current account, used for the token and cookie in the image URLs and network calls. It
     * starts null and is fetched from WebchatComponent on the first setAdapterData call.
     */
    private Account account;

    /** The voice row whose clip plays; reset when another row's play releases that clip. */
    private ViewHolder playingHolder;
    /**
     * Static, so one player is shared by every instance of this adapter. playHistoryVoice replaces
     * it, and the completion and GIF-tap handlers release it and set it back to null.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * The last voice URI given to the player by playHistoryVoice.
     */
    public static Uri uri;
    // 填充数据的list
    private JSONArray mData;

    /**
     * Selected article items as "articleId_seq" strings, e.g. id "42" and seq 3 give "42_3". A
     * missing "seq" counts as 0, so two items of one article that both lack it share one key.
     */
    public List<String> selectPositions = new ArrayList<>();

    /**
     * The recycled-view branch of getView compares against these type codes, while the fresh-view
     * branch and setAdapterData use the same numbers as literals.
     */
    public int sendHistoryTypeVoice = 3;
    private int sendHistoryTypeImageText = 9;
    private int sendHistoryTypeImage = 2;
    private int sendHistoryTypeVideo = 16;
    private int sendHistoryTypeText = 1;
    /**
     * Used to inflate layouts, start activities, send broadcasts and show toasts, so it must stay
     * valid while rows are bound.
     */
    private Context mContext;
    private LayoutInflater lInflater;

    /**
     * The adapter keeps the given JSONArray itself and appends to it in addAllData, so the caller
     * shares that array.
     */
    public HistoryManageAdapter(JSONArray mData, Context mContext) {
        account = null;
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list rather than an error.
        return mData == null ? 0 : mData.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null instead of throwing when the index is out of range or the element isn't an
        // object. getView then throws at row.has, catches it, and returns the passed view
        // unchanged.
        JSONObject object = null;
        try {
            object = mData.getJSONObject(position);
        } catch (Exception ignored) {
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds one row for the item's "type": 1 text, 2 image, 3 voice, 9 article, 16 video. Any
     * other value, or a missing "type" (read as 0), gets an article layout, whether the view is
     * fresh or recycled. Any exception is printed and the view is returned as it stands, so a row
     * with missing JSON fields shows unbound or stale content.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            JSONObject row = getItem(position);
            // A row with no "type" key stays at 0 and goes to the default branch of each switch
            // below.
            int type = 0;
            if (row.has("type")) {
                type = row.getInt("type");
            }

            ViewHolder viewHolder;

            // Fresh views get the layout for this row's type, and the holder is stored as the
            // view's tag so recycled views can be checked later.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Case 9 shares the default branch, and case 16 is listed after it. A Java switch
                // still matches 16 directly, so video rows don't fall into the article layout.
                switch (type) {
                    case 1:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.text_item, null);
                        viewHolder.textSendTime = (TextView) convertView.findViewById(R.id.text_history_time);
                        viewHolder.historyText = (TextView) convertView.findViewById(R.id.history_text);


                        viewHolder.tvDelTx = (TextView) convertView.findViewById(R.id.tv_del);
                        viewHolder.tvSendStatuT = (TextView) convertView.findViewById(R.id.tv_send_status);
                        viewHolder.ivSendStatusT = (ImageView) convertView.findViewById(R.id.iv_send_status);
                        viewHolder.llSendStatusT = (LinearLayout) convertView.findViewById(R.id.ll_send_status);
                        viewHolder.tvSendRepeatT = (TextView) convertView.findViewById(R.id.tv_repeat);

                        // Exactly one kind flag is set per non-article holder; an article holder
                        // keeps all four false. The recycled branch below tells the kinds apart by
                        // these flags.
                        viewHolder.isText = true;
                        break;
                    case 2:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.image_item, null);

                        viewHolder.imageSendTime = (TextView) convertView.findViewById(R.id.image_send_time);
                        viewHolder.historyImg = (ImageView) convertView.findViewById(R.id.history_image);

                        viewHolder.tvDelIm = (TextView) convertView.findViewById(R.id.tv_del);
                        viewHolder.tvSendStatuIm = (TextView) convertView.findViewById(R.id.tv_send_status);
                        viewHolder.ivSendStatusIm = (ImageView) convertView.findViewById(R.id.iv_send_status);
                        viewHolder.llSendStatusIm = (LinearLayout) convertView.findViewById(R.id.ll_send_status);
                        viewHolder.tvSendRepeatIm = (TextView) convertView.findViewById(R.id.tv_repeat);

                        viewHolder.isImage = true;
                        break;
                    case 3:
                        //加在voice的布局
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.voice_item, parent, false);
                        // The status, retry and delete widgets have the same ids in every layout,
                        // so each kind keeps its own set of holder fields.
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
                        viewHolder.isVoice = true;
                        break;
                    case 9:
                    default:
                        // The article layout has eight item slots. Views are looked up by index
                        // from the id arrays, so slot i in each list refers to the same item.
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_delete_history, parent, false);
                        viewHolder.send_history_item_time = (TextView) convertView.findViewById(R.id.send_history_time);
                        for (int i = 0; i < 8; i++) {
                            viewHolder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                            viewHolder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                            viewHolder.ivChooses.add((ImageView) convertView.findViewById(ivChooseList[i]));
                            viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                            // There are only seven dividers, one between each pair of neighbouring
                            // slots, so lIvDivider holds seven entries while the other lists hold
                            // eight.
                            if (i != 7) {
                                viewHolder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
                            }
                        }
                        break;
                    case 16:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.vedio_item, null);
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

                        viewHolder.isVideo = true;
                        break;
                }
                // Every fresh branch sets a holder, so the tag is never null for views made here.
                convertView.setTag(viewHolder);
            } else {

                // A recycled view is kept only if its holder flag matches the wanted kind;
                // otherwise a new layout is inflated. For example, a view from a voice row
                // (isVoice true) offered to a text row fails the isText check, so a text_item view
                // replaces it.
                if (type == sendHistoryTypeImage) {
                    viewHolder = (ViewHolder) convertView.getTag();
                    if (!viewHolder.isImage) {
                        viewHolder = new ViewHolder();

                        convertView = LayoutInflater.from(mContext).inflate(R.layout.image_item, null);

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

                        convertView = LayoutInflater.from(mContext).inflate(R.layout.text_item, null);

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

                        convertView = LayoutInflater.from(mContext).inflate(R.layout.vedio_item, null);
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
                        //加在voice的布局
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.voice_item, null);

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
                    viewHolder = (ViewHolder) convertView.getTag();
                    // An article holder has all four flags false, so any set flag means the
                    // recycled view belongs to another kind and an article layout must be
                    // inflated. This branch inflates item_send_history, while a fresh article row
                    // uses item_delete_history.
                    if (viewHolder.isVoice || viewHolder.isImage || viewHolder.isText || viewHolder.isVideo) {
                        viewHolder = new ViewHolder();

                        //文章分享布局
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_send_history, parent, false);
                        viewHolder.send_history_item_time = (TextView) convertView.findViewById(R.id.send_history_time);
                        for (int i = 0; i < 8; i++) {
                            viewHolder.lLayout.add((RelativeLayout) convertView.findViewById(iLayoutRID[i]));
                            viewHolder.lTvTitle.add((TextView) convertView.findViewById(iTitleRID[i]));
                            viewHolder.ivChooses.add((ImageView) convertView.findViewById(ivChooseList[i]));
                            viewHolder.lIvCoverImage.add((ImageView) convertView.findViewById(iCoverImageRID[i]));
                            if (i != 7) {
                                viewHolder.lIvDivider.add((ImageView) convertView.findViewById(iDividerRID[i]));
                            }
                        }

                        // All four flags are cleared so later recycling sees this view as an
                        // article view.
                        viewHolder.isVoice = false;
                        viewHolder.isImage = false;
                        viewHolder.isText = false;
                        viewHolder.isVideo = false;
                        convertView.setTag(viewHolder);
                    }
                }
            }
            // Binding happens for both fresh and reused views, so setAdapterData must reset every
            // widget it touches; a reused view keeps whatever it is not told to change.
            setAdapterData(row, type, viewHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception this is the view as it stood, which can be null when no view was
        // passed and the failure came before inflation.
        return convertView;
    }

    /**
     * Holds view references for all row kinds in one class. Only the fields of the inflated layout
     * are set, and the four flags say which layout that is.
     */
    public class ViewHolder implements Cloneable {
        //text
        public TextView historyText;
        public TextView textSendTime;

        private LinearLayout llPlay;

        /**
         * These flags are the only way getView decides whether a recycled view fits a new row.
         */
        public boolean isVoice = false;
        public boolean isVideo = false;
        public boolean isText = false;
        public boolean isImage = false;

        //voice
        public ImageView voiceBtn;

        public TextView voiceTitle;
        public TextView voiceLength;
        public TextView voiceSendTime;
        public TextView voiceState;

        public GifView voiceGif;


        //image
        public TextView imageSendTime;
        public ImageView historyImg;

        //video
        public TextView videoLength;
        public TextView videoTitle;
        public TextView videoTime;
        public ImageView videoCover;
        public ImageView videoPlay;

        //image_text
        public TextView send_history_item_time;
        /**
         * Filled in slot order, so index i in each list matches slot i in the layout.
         */
        public List<RelativeLayout> lLayout = new ArrayList<>();
        public List<TextView> lTvTitle = new ArrayList<>();
        public List<ImageView> ivChooses = new ArrayList<>();
        public List<ImageView> lIvCoverImage = new ArrayList<>();
        public List<ImageView> lIvDivider = new ArrayList<>();

        //群发状态
        public TextView tvDelTx;
        /**
         * Status widgets for text rows; the Vc, Im and Vd groups below serve voice, image and
         * video rows.
         */
        public TextView tvSendStatuT;
        public ImageView ivSendStatusT;
        public LinearLayout llSendStatusT;
        public TextView tvSendRepeatT;

        public TextView tvDelVc;
        public TextView tvSendStatuVc;
        public ImageView ivSendStatusVc;
        public LinearLayout llSendStatusVc;
        public TextView tvSendRepeatVc;

        public TextView tvDelIm;
        public TextView tvSendStatuIm;
        public ImageView ivSendStatusIm;
        public LinearLayout llSendStatusIm;
        public TextView tvSendRepeatIm;

        public TextView tvDelVd;
        public TextView tvSendStatuVd;
        public ImageView ivSendStatusVd;
        public LinearLayout llSendStatusVd;
        public TextView tvSendRepeatVd;
    }

    /**
     * Fills the holder's widgets from the row for the given type. JSON errors are thrown to
     * getView, which catches them. There is no default case, so a row whose type is not 1, 2, 3, 9
     * or 16 gets an article layout but no data.
     */
    private void setAdapterData(JSONObject row, int type, ViewHolder viewHolder) throws JSONException {
        // UTC keeps the time zone offset from being added to a duration stored as a Date. With
        // "mm:ss", 65000 ms shows as "01:05", and lengths of an hour or more wrap: 3,700,000 ms
        // shows as "01:40".
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Loaded once and kept. A token change after that is not picked up by rows bound later.
        if (account == null) {
            account = WebchatComponent.getCurrentAccountInfo();
        }
        // Read for every type before the switch, so a row without "multi_item" throws here and is
        // left unbound.
        JSONArray sendHistoryItem = row.getJSONArray("multi_item");
        switch (type) {
            case 1:
                // date_time is read as an int and formatted as a full date and time by ToolUtil.
                viewHolder.textSendTime.setText(ToolUtil.formatDataTime(row.getInt("date_time"), "yyyy-MM-dd HH:mm:ss"));

                // The decoded text is shown inline and also passed to the full-text screen when
                // the row is tapped.
                final String content = ToolUtil.htmlspecialcharsDecode(row.getString("content"));
                viewHolder.historyText.setText(content);
                viewHolder.historyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(mContext, ShowLongStrActivity.class);
                        it.putExtra("content", content);
                        it.putExtra("title", "群发文字");
                        mContext.startActivity(it);
                    }
                });

                setSendStatus(viewHolder.tvSendRepeatT, viewHolder.tvSendStatuT, viewHolder.ivSendStatusT, viewHolder.llSendStatusT, row);
                delSendMaterial(viewHolder.tvDelTx, row);

                break;
            case 2:

                // The message id and date_time go into both the thumbnail and the full-size image
                // URLs, which differ only in mode=small or mode=big.
                final String id = row.getString("id");
                row.getString("fakeid");
                final String data_time = row.getString("date_time");
                final String image_url = "https://mp.weixin.qq.com/cgi-bin/getimgdata?token=" + account.getToken() + "&msgid=" + id + "&mode=small&source=mass&fileId=0&ow=" + data_time;
                final String big_image_url = "https://mp.weixin.qq.com/cgi-bin/getimgdata?token=" + account.getToken() + "&msgid=" + id + "&mode=big&source=mass&fileId=0&ow=" + data_time;

                // R.mipmap.fail is passed for both image arguments of displayImage.
                WebchatComponent.displayImage(mContext, viewHolder.historyImg, image_url, R.mipmap.fail, R.mipmap.fail);
                viewHolder.historyImg.setOnClickListener(new View.OnClickListener() {
                    @Override

                    public void onClick(View v) {
                        //跳转到查看大图
                        Intent it = new Intent(mContext, PictureActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("src", big_image_url);
                        it.putExtras(bundle);
                        // Added because mContext may not be an Activity; starting an activity from
                        // a non-Activity context needs this flag.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(it);
                    }
                });
                viewHolder.imageSendTime.setText(ToolUtil.formatDataTime(row.getInt("date_time"), "yyyy-MM-dd HH:mm:ss"));
                setSendStatus(viewHolder.tvSendRepeatIm, viewHolder.tvSendStatuIm, viewHolder.ivSendStatusIm, viewHolder.llSendStatusIm, row);
                delSendMaterial(viewHolder.tvDelIm, row);

                break;
            case 3:
                // play_length is a string of milliseconds. A non-numeric value throws
                // NumberFormatException, which the method does not declare, so it is caught in
                // getView.
                Date playLength = new Date(Integer.parseInt(row.getString("play_length")));

                viewHolder.voiceLength.setText(sdf.format(playLength));
                viewHolder.voiceTitle.setText(row.getString("title"));

                final String voice_id = row.getString("id");
                final String s = "https://mp.weixin.qq.com/cgi-bin/getvoicedata?msgid=" + voice_id + "&fileid=&source=mass&token=" + account.getToken() + "&lang=zh_CN";
                try {
                    MPWeixinUtil.getHistoryVoiceDataUrl(WebchatComponent.getCurrentAccountInfo().getToken(), voice_id);

                    // The listener is set again on every bind, so a recycled voice view always
                    // plays the clip of the row it now shows.
                    viewHolder.voiceBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The previous playing row has its label cleared and its button
                            // restored before this row takes over, so only one row shows the
                            // playing GIF.
                            if (viewHolder.voiceState != null) {
                                if (playingHolder != null) {
                                    playingHolder.voiceState.setText("");
                                    playingHolder.voiceBtn.setVisibility(View.VISIBLE);
                                    playingHolder.voiceGif.setVisibility(View.GONE);
                                }
                                // Recorded before playback starts, so the next tap on any voice
                                // row can reset this one.
                                playingHolder = viewHolder;
                                viewHolder.voiceBtn.setVisibility(View.GONE);
                                viewHolder.voiceGif.setVisibility(View.VISIBLE);
                                viewHolder.voiceGif.setGifImage(R.mipmap.gif_history_voice);
                                viewHolder.voiceGif.setGifImageType(GifView.GifImageType.COVER);

                                // playHistoryVoice replaces the static mediaPlayer, so it must run
                                // before the player is read on the next line.
                                playHistoryVoice(mContext, viewHolder.voiceState, voice_id);
                                // The player is copied to a local so the listener goes on the one
                                // just created. It replaces the completion listener set in
                                // playHistoryVoice and adds restoring the button and hiding the
                                // GIF.
                                final MediaPlayer player = mediaPlayer;
                                if (player != null) {
                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.stop();
                                            viewHolder.voiceState.setText("");
                                            mp.release();
                                            // Cleared only if the field still holds this player,
                                            // so a player started later by another row is left
                                            // alone.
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

                    // Tapping the GIF stops and releases the shared player only while it is
                    // playing, then restores the play button.
                    viewHolder.voiceGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                viewHolder.voiceBtn.setVisibility(View.VISIBLE);
                                viewHolder.voiceGif.setVisibility(View.GONE);

                                mediaPlayer.stop();
                                viewHolder.voiceState.setText("");
                                mediaPlayer.reset();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                    });

                } catch (Exception e1) {
                    e1.getMessage().toString();
                }

                // Runs after the try block, so the date and status are set even when wiring the
                // voice listeners fails.
                viewHolder.voiceSendTime.setText(ToolUtil.formatDataTime(row.getInt("date_time"), "yyyy-MM-dd HH:mm:ss"));
                setSendStatus(viewHolder.tvSendRepeatVc, viewHolder.tvSendStatuVc, viewHolder.ivSendStatusVc, viewHolder.llSendStatusVc, row);
                delSendMaterial(viewHolder.tvDelVc, row);

                break;
            case 9:
                // Article rows are bound by setMaterialData, which uses the multi_item array read
                // above.
                setMaterialData(row, viewHolder, sendHistoryItem);
                break;
            case 16:
                // The video title and URL are required keys; a missing one throws and leaves the
                // row unbound.
                viewHolder.videoTitle.setText(row.getString("title"));
                final String video_url = row.getString("content_url");

                //视频的播放要有按钮响应监听
                viewHolder.videoPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(mContext, WebActivity.class);
                        it.putExtra("title", "视频播放");
                        it.putExtra("url", video_url);
                        it.putExtra("isShowMixedBtn", "false");
                        mContext.startActivity(it);
                    }
                });


                // Only the first item's cover is used for the video thumbnail.
                JSONArray videoArray = row.getJSONArray("multi_item");
                // An empty cover string shows the bundled default image as the background instead
                // of loading one.
                if (videoArray.getJSONObject(0).getString("cover").equals("")||videoArray.getJSONObject(0).getString("cover")==null){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        viewHolder.videoCover.setBackground(mContext.getResources().getDrawable(R.mipmap.video_defualt));
                    } else {
                        viewHolder.videoCover.setBackground(mContext.getResources().getDrawable(R.mipmap.video_defualt));
                    }
                }else {
                    // video_defualt is passed for both image arguments of displayImage.
                    WebchatComponent.displayImage(mContext, viewHolder.videoCover, videoArray.getJSONObject(0).getString("cover"), R.mipmap.video_defualt, R.mipmap.video_defualt);
                }

                viewHolder.videoTime.setText(ToolUtil.formatDataTime(row.getInt("date_time"), "yyyy-MM-dd HH:mm:ss"));
                setSendStatus(viewHolder.tvSendRepeatVd, viewHolder.tvSendStatuVd, viewHolder.ivSendStatusVd, viewHolder.llSendStatusVd, row);
                delSendMaterial(viewHolder.tvDelVd, row);
                break;
        }
    }

    /**
     * Sets up the delete control for one non-article row from its msg_status and id. A confirmed
     * delete calls the server on a new thread and, on success, broadcasts
     * "DELETE_HISTORY_ARTICLE".
     */
    private void delSendMaterial(TextView tvDel, JSONObject row) throws JSONException {
        // A missing msg_status counts as 0, which leaves the delete control visible with the
        // normal delete action.
        final int msg_status;
        if (row.has("msg_status")) {
            msg_status = row.getInt("msg_status");
        } else {
            msg_status = 0;
        }

        String s;
        String article_id;
        // Without an "id" both names hold "", and the click handler below then does nothing.
        if (row.has("id")) {
            s = article_id = row.getString("id");
        } else {
            s = article_id = "";
        }
        // Made visible first so a recycled view hidden for an earlier row shows again unless this
        // row's status hides it.
        tvDel.setVisibility(View.VISIBLE);
        // Statuses 1, 6 and 101–106 hide the delete control. Per setSendStatus these mean queued,
        // rejected or in-progress sends.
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

        // Status 7 (shown as "已删除" by setSendStatus) keeps the control visible but blank, with no
        // icon and a click listener that does nothing. Replacing the listener keeps a recycled
        // view from keeping a previous row's delete action.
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
            // All other statuses get the delete label, icon, color and a working click handler.
            tvDel.setText("删除");
            ViewToolUtils.showTextViewDrawable(mContext, tvDel, R.mipmap.icon_del_history, 0);
            tvDel.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_text));
            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against rows that had no id.
                    if (!s.equals("")) {
                        // The delete runs only after the user confirms in the notice dialog.
                        dialogUtil.showNotice(mContext, "确定", "确定删除？该操作只能删除历史消息中的记录，不能删除已经成功发送的消息。", new dialogUtil.Callback() {
                            @Override
                            public void exec() throws IOException {
                                final LoadingDialog dialog = new LoadingDialog(mContext);
                                // The network call runs off the main thread; the result is posted
                                // back through a main-looper Handler because toasts and the dialog
                                // must be touched on the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The empty last argument is passed as is to
                                            // delHistoryMaterialAction.
                                            Response response = MPWeixinUtil.delHistoryMaterialAction(account.getCookie(), account.getToken(), s, "");
                                            JSONObject body = new JSONObject(response.body().string());
                                            JSONObject base_resp = body.getJSONObject("base_resp");
                                            // A non-zero "ret" in base_resp means failure; err_msg
                                            // is optional and defaults to "".
                                            final int ret = body.getJSONObject("base_resp").getInt("ret");
                                            final String msg = base_resp.has("err_msg") ? base_resp.getString("err_msg") : "";
                                            // 在主线程中更新UI
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                // On failure the toast shows the server message
                                                // followed by the code, e.g. err_msg "busy" and ret
                                                // 200 give "删除失败busy200".
                                                public void run() {
                                                    if (ret != 0) {
                                                        dialog.hideIndicator();
                                                        Toast.makeText(mContext, "删除失败" + msg + ret, Toast.LENGTH_LONG).show();
                                                    } else {

                                                        dialog.hideIndicator();
                                                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                                                        // Sent only on success, so listeners reload the
                                                        // history only when a record was removed.
                                                        mContext.sendBroadcast(new Intent("DELETE_HISTORY_ARTICLE"));
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            // Request or parse errors are only printed; no toast
                                            // appears and the loading dialog is not hidden from
                                            // here.
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sets the status icon, text and color for one non-article row from msg_status and send_stat,
     * and shows the retry control only for a failed send the server marks as retryable.
     */
    private void setSendStatus(TextView tvRepeatSend, TextView tvSendStatu, ImageView ivSendStatus, LinearLayout ll, JSONObject row) throws JSONException {
        int msg_status;
        if (row.has("msg_status")) {
            msg_status = row.getInt("msg_status");
        } else {
            msg_status = 0;
        }

        int type2;
        if (row.has("type")) {
            type2 = row.getInt("type");
        } else {
            type2 = 0;
        }

        // Counts default to 0 when send_stat or any of its keys is missing, so the messages below
        // still build.
        int successMan = 0;
        int failMan = 0;
        int progress = 0;
        // With send_stat {"succ":120,"fail":3} and status 2 the text becomes "成功发送120人，失败3人".
        if (row.has("send_stat")) {
            JSONObject send_stat = row.getJSONObject("send_stat");
            successMan = send_stat.has("succ") ? send_stat.getInt("succ") : 0;
            failMan = send_stat.has("fail") ? send_stat.getInt("fail") : 0;
            progress = send_stat.has("progress") ? send_stat.getInt("progress") : 0;
        }

        String msg = "";

        // Hidden first so a recycled view doesn't keep a retry control from an earlier row; only
        // status 5 can show it again.
        tvRepeatSend.setVisibility(View.GONE);

        // The text color is the same in every case; only the icon and message differ.
        switch (msg_status) {
            case 1:
            case 101:
            case 102:
            case 103:
            case 104:
                ivSendStatus.setImageResource(R.mipmap.ic_wait_send);
                msg = "正在排队等候系统发送，可能需要10-20分钟";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                break;
            // Status 2 means delivered; the counts come from send_stat.
            case 2:
                ivSendStatus.setImageResource(R.mipmap.ic_success_send);
                msg = "成功发送" + successMan + "人，失败" + failMan + "人";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                break;
            // Status 5 means the send failed because the system was busy, and can offer a retry.
            case 5:
                ivSendStatus.setImageResource(R.mipmap.ic_fail_send);
                msg = "系统繁忙，请稍后重试。";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));

                // A retry is offered only when can_retry_masssend is exactly 1; a missing key
                // counts as 0.
                int can_retry_masssend = row.has("can_retry_masssend") ? row.getInt("can_retry_masssend") : 0;
                if (can_retry_masssend == 1) {
                    tvRepeatSend.setVisibility(View.VISIBLE);
                    tvRepeatSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry runs only after the user confirms.
                            dialogUtil.showNotice(mContext, "确定", "确定要补发吗？", new dialogUtil.Callback() {
                                @Override
                                public void exec() throws IOException {
                                    // Unlike the delete path, the indicator is shown here before
                                    // the thread starts and hidden in every outcome below.
                                    final LoadingDialog dialog = new LoadingDialog(mContext);
                                    dialog.showIndicator("正在发送...");
                                    // Same pattern as delete: network on a worker thread, UI
                                    // changes posted to the main looper.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // row is captured from this method's parameter, so
                                                // the id read here is the one bound when the
                                                // listener was set.
                                                Response response = MPWeixinUtil.reSendMasssendAction(account.getCookie(), account.getToken(), row.getString("id"));
                                                JSONObject body = new JSONObject(response.body().string());
                                                JSONObject base_resp = body.getJSONObject("base_resp");
                                                final int ret = body.getJSONObject("base_resp").getInt("ret");
                                                final String errMsg = base_resp.has("err_msg") ? base_resp.getString("err_msg") : "";
                                                // 在主线程中更新UI
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    // A non-zero ret is shown with err_msg and the code;
                                                    // zero shows success.
                                                    public void run() {
                                                        if (ret != 0) {
                                                            dialog.hideIndicator();
                                                            Toast.makeText(mContext, "补发失败 " + errMsg + ret, Toast.LENGTH_LONG).show();
                                                        } else {
                                                            dialog.hideIndicator();
                                                            Toast.makeText(mContext, "补发成功", Toast.LENGTH_SHORT).show();
                                                            // The same "DELETE_HISTORY_ARTICLE" broadcast as a
                                                            // delete, so listeners reload the list after a
                                                            // successful resend too.
                                                            mContext.sendBroadcast(new Intent("DELETE_HISTORY_ARTICLE"));
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Exceptions also hide the indicator and show a
                                                // generic failure toast, so the dialog is not left
                                                // open.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    public void run() {
                                                        dialog.hideIndicator();
                                                        Toast.makeText(mContext, "补发失败", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }
                            });
                        }
                    });
                }
                break;
            // Status 6 means the article failed review; delSendMaterial also hides delete for it.
            case 6:
                ivSendStatus.setImageResource(R.mipmap.ic_fail_send);
                msg = "文章审核未通过，无法发送";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                break;
            case 7:
                ivSendStatus.setImageResource(R.mipmap.ic_fail_send);
                msg = "已删除";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                break;
            case 8:
                ivSendStatus.setImageResource(R.mipmap.ic_fail_send);
                msg = "此内容被多次投诉，无法查看";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                break;
            // Statuses 105 and 106 show partial progress, e.g. succ 500 and progress 40 give
            // "已发送500人，发送进度为40%".
            case 105:
            case 106:
                ivSendStatus.setImageResource(R.mipmap.ic_wait_send);
                msg = "已发送" + successMan + "人，发送进度为" + progress + "%";
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                break;
            // Any other code, including a missing status (0), shows the success icon with the raw
            // number, e.g. "群发状态：3".
            default:
                ivSendStatus.setImageResource(R.mipmap.ic_success_send);
                msg = "群发状态：" + msg_status;
                tvSendStatu.setTextColor(ToolUtil.getResourceColor(mContext, R.color.history_voice_length));
                break;
        }
        // Set once after the switch, so every branch only has to choose msg.
        tvSendStatu.setText(msg);
    }

    //图文
    private int[] iDividerRID = {R.id.send_history_divider_1, R.id.send_history_divider_2, R.id.send_history_divider_3,
            R.id.send_history_divider_4, R.id.send_history_divider_5, R.id.send_history_divider_6, R.id.send_history_divider_7};
    /**
     * Layout ids for the eight article slots, in slot order; the title, cover and check-mark
     * arrays use the same order.
     */
    private int[] iLayoutRID = {R.id.send_history_layout_1, R.id.send_history_layout_2, R.id.send_history_layout_3, R.id.send_history_layout_4,
            R.id.send_history_layout_5, R.id.send_history_layout_6, R.id.send_history_layout_7, R.id.send_history_layout_8};
    private int[] iTitleRID = {R.id.send_history_title_1, R.id.send_history_title_2, R.id.send_history_title_3,
            R.id.send_history_title_4, R.id.send_history_title_5, R.id.send_history_title_6,
            R.id.send_history_title_7, R.id.send_history_title_8};
    /**
     * Slot 0's cover gets the larger default image in setMaterialData.
     */
    private int[] iCoverImageRID = {R.id.send_history_cover_image_1, R.id.send_history_cover_image_2,
            R.id.send_history_cover_image_3, R.id.send_history_cover_image_4,
            R.id.send_history_cover_image_5, R.id.send_history_cover_image_6,
            R.id.send_history_cover_image_7, R.id.send_history_cover_image_8};

    /**
     * Check-mark ids per slot, shown as selected or not selected from selectPositions.
     */
    private int[] ivChooseList = {
            R.id.iv_manage_material_1, R.id.iv_manage_material_2, R.id.iv_manage_material_3,
            R.id.iv_manage_material_4, R.id.iv_manage_material_5, R.id.iv_manage_material_6,
            R.id.iv_manage_material_7, R.id.iv_manage_material_8};

    /**
     * Fills up to eight article slots from sendHistoryItem. Items past the eighth are ignored, and
     * slots past the last item are cleared and hidden so recycled views don't show earlier
     * content.
     */
    private void setMaterialData(final JSONObject row, final ViewHolder viewHolder, final JSONArray sendHistoryItem) throws JSONException {


        // The row id is joined with each item's seq to make the selection key.
        final String article_id = row.getString("id");

        int msg_status;
        if (row.has("msg_status")) {
            msg_status = row.getInt("msg_status");
        } else {
            msg_status = 0;
        }
        // Runs over all eight slots, not just the items present, so that unused slots are reset.
        for (int i = 0; i < 8; i++) {

            // For example, with three items, slots 0–2 are filled and slots 3–7 are hidden.
            if (i < sendHistoryItem.length()) {
                final JSONObject history_item = sendHistoryItem.getJSONObject(i);
                int copyright_status = 0;
                String copyRight = "";

                // Code 11 adds a "[原创]" tag and 101 a "[转载]" tag in green; any other value adds
                // nothing.
                if (history_item.has("copyright_status")) {
                    copyright_status = history_item.getInt("copyright_status");
                }
                if (copyright_status == 11) {
                    copyRight = "<font color=#46c68b>[原创]</font>";
                } else if (copyright_status == 101) {
                    copyRight = "<font color=#46c68b>[转载]</font>";
                }


                TextView textView = viewHolder.lTvTitle.get(i);
                String title = "";
                if (history_item.has("title")) {
                    title = history_item.get("title").toString();
                }

                // The tag and title are decoded first and then parsed as HTML, so entities in the
                // title become markup the font tag can style.
                textView.setText(Html.fromHtml(ToolUtil.htmlspecialcharsDecode(copyRight + title)));

                final ImageView ivCoverImage = viewHolder.lIvCoverImage.get(i);
                // Set visible every time because a recycled view may have had this slot hidden.
                viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);

                // The bound check skips slot 7, which has no divider. The divider under the last
                // item is hidden, e.g. with three items dividers 0 and 1 show and divider 2 is
                // hidden.
                if (i < viewHolder.lIvDivider.size()) {
                    viewHolder.lIvDivider.get(i).setVisibility(i == sendHistoryItem.length() - 1 ? View.GONE : View.VISIBLE);
                }


                // "cover" is a required key; a missing one throws and stops binding the rest of
                // this row.
                WebchatComponent.displayImage(mContext, ivCoverImage, history_item.getString("cover"), i == 0 ? R.mipmap.article_default_big : R.mipmap.article_default, R.mipmap.article_default);
                final int is_deleted;
                if (history_item.has("is_deleted")) {
                    is_deleted = history_item.getInt("is_deleted");
                } else {
                    is_deleted = 0;
                }
                final int i1, seq;

                // A missing seq becomes 0, which keeps the key well-formed but can clash with
                // another item also lacking seq.
                if (history_item.has("seq")) {
                    seq = history_item.getInt("seq");
                } else {
                    seq = 0;
                }
                i1 = seq;

                // Only items not marked deleted can be selected; deleted ones hide their check
                // mark and lose the click handler.
                if (is_deleted == 0) {

                    viewHolder.ivChooses.get(i).setVisibility(View.VISIBLE);
                    // The check mark reflects the shared selection list, so selections made
                    // through selectAll or addAllData show up when rows are rebound.
                    if (selectPositions.contains(article_id + "_" + i1)) {
                        viewHolder.ivChooses.get(i).setImageResource(R.mipmap.mass_voice_selected);
                    } else {
                        viewHolder.ivChooses.get(i).setImageResource(R.mipmap.mass_voice_not_selected);
                    }

                    // The slot index is copied to a final local so the click handler can find this
                    // slot's check mark.
                    final int finalI1 = i;
                    // Tapping the slot toggles its key and updates only this check mark, without
                    // refreshing the whole list.
                    viewHolder.lLayout.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A key already present is removed, otherwise it is added, so one tap
                            // selects and the next one clears.
                            if (selectPositions.contains(article_id + "_" + i1)) {
                                //cancel
                                selectPositions.remove(article_id + "_" + i1);
                                viewHolder.ivChooses.get(finalI1).setImageResource(R.mipmap.mass_voice_not_selected);
                            } else {
                                //选择进来
                                selectPositions.add(article_id + "_" + i1);
                                viewHolder.ivChooses.get(finalI1).setImageResource(R.mipmap.mass_voice_selected);
                            }
                            // Every toggle broadcasts the new selection size.
                            Intent intent = new Intent("CHANGE_DELETE_NUMBER");
                            intent.putExtra("count", selectPositions.size());
                            mContext.sendBroadcast(intent);
                        }
                    });
                } else {
                    // INVISIBLE keeps the check mark's space so titles stay aligned, and the null
                    // listener drops a handler a recycled view may still have.
                    viewHolder.ivChooses.get(i).setVisibility(View.INVISIBLE);
                    viewHolder.lLayout.get(i).setOnClickListener(null);
                }

            } else {
                // Unused slots are cleared and hidden.
                viewHolder.ivChooses.get(i).setVisibility(View.GONE);

                viewHolder.lTvTitle.get(i).setText("");
                viewHolder.lIvCoverImage.get(i).setImageBitmap(null);
                viewHolder.lLayout.get(i).setVisibility(View.GONE);
                // Slot 7 has no divider, so it is skipped.
                if (i != 7) {
                    viewHolder.lIvDivider.get(i).setVisibility(View.GONE);
                }
            }
        }
        // Set after the slot loop, so a slot that throws skips the date as well.
        viewHolder.send_history_item_time.setText(ToolUtil.formatDataTime(row.getInt("date_time"), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Appends each row of data to mData. With tag 1, every item (up to eight per row) is also
     * added to the selection, and then the count is broadcast and the list refreshed. Returns
     * false on any error; rows already appended before the error stay.
     */
    public boolean addAllData(JSONArray data, int tag) {
        try {
            // 先追加数据到mData里
            int length = mData.length();
            // Each row is put into mData before its items are read, so a row that fails in the
            // item loop is still in the list.
            for (int i = 0; i < data.length(); i++) {
                final JSONObject row = data.getJSONObject(i);
                mData.put(row);
                // tag 1 preselects every item of each new row; other tag values only append.
                if (tag == 1) {
                    int i1 = length + i;

                    final JSONArray sendHistoryItem = row.getJSONArray("multi_item");
                    final String article_id = row.getString("id");

                    // Capped at eight items, matching the slots the article layout can show.
                    for (int j = 0; j < 8; j++) {
                        if (j < sendHistoryItem.length()) {
                            final JSONObject history_item = sendHistoryItem.getJSONObject(j);

                            final int i1_, seq;

                            if (history_item.has("seq")) {
                                seq = history_item.getInt("seq");
                            } else {
                                seq = 0;
                            }
                            i1_ = seq;
                            // Unlike selectAll, this adds the key without checking whether it is
                            // already there, so a repeated key is counted twice in the broadcast.
                            selectPositions.add(article_id + "_" + i1_);
                        }
                    }
                }
            }

            // Sent once after all rows, so the count covers the whole batch.
            Intent intent = new Intent("CHANGE_DELETE_NUMBER");
            intent.putExtra("count", selectPositions.size());
            mContext.sendBroadcast(intent);
            // Redraws the rows so new items and check marks show.
            this.notifyDataSetChanged();
            return true;
        } catch (Exception e) {
            // Any exception, including a null mData or a row without "multi_item" or "id" when tag
            // is 1, lands here; nothing is broadcast or refreshed.
            return false;
        }
    }

    /**
     * Plays one voice message through the shared static player, sending the account cookie with
     * the request. The stream is prepared asynchronously, and playback starts in the prepared
     * listener. Any previous player is released first.
     */
    public static void playHistoryVoice(final Context context, final TextView textView, String id) {
        // The account is fetched again here, not read from the adapter field, because this method
        // is static.
        final Account account = WebchatComponent.getCurrentAccountInfo();
        // The URL is built from the token and message id; the cookie is sent as a header below.
        String requestUrl = MPWeixinUtil.getHistoryVoiceDataUrl(account.getToken(), id);


        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", account.getCookie());
        //创建标准的播放器
        try {
            // The old player is released before a new one is made, so only one clip plays at a
            // time.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The URL is first passed through OkhttpUtil.url and then parsed.
            uri = Uri.parse(com.solvevex.weixiaobao.utils.OkhttpUtil.url(requestUrl));
            // The headers carry the account cookie with the media request.
            mediaPlayer.setDataSource(context, uri, headers);

            //播放准备
            mediaPlayer.prepareAsync();
            //播放准备成功后的监听
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Playback starts only when the stream is prepared; the label is set here as well
                // as below.
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //开始播放
                    mp.start();
                    textView.setText("正在播放...");
                }
            });
            // This listener stops and releases the player and logs the error codes.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.stop();
                    mp.release();
                    Log.e("11111111", "Error on Listener,what:" + what + "extra:" + extra);
                    return false;
                }
            });
            //需要播放的状态
            textView.setText("正在播放...");

            // On completion the player is released, and the static field cleared if it still
            // holds that player. Callers must check it for null before use.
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
            // MediaPlayer keeps one error listener, so this one replaces the listener set above:
            // on error only the toast is shown, and the player is not released here.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
            });

        } catch (Exception e) {
            // A failure while setting up releases any player made so far and clears the field, so
            // later checks see no player.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Falls back to a generic message when the exception has none.
            Toast.makeText(context, e.getMessage() != null ? e.getMessage() : "系统错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empties the data and the selection and broadcasts a count of 0. It always returns true.
     */
    public boolean clear() {
        mData = new JSONArray();
        // A new list is assigned rather than the old one emptied, so any reference taken earlier
        // to selectPositions keeps the old entries.
        selectPositions = new ArrayList<>();

        Intent intent = new Intent("CHANGE_DELETE_NUMBER");
        intent.putExtra("count", selectPositions.size());
        mContext.sendBroadcast(intent);
        return true;
    }

    /**
     * Adds the key of every item (up to eight per row) of every row to the selection, skipping
     * keys already present, then refreshes the list.
     */
    public void selectAll() {
        for (int i = 0; i < mData.length(); i++) {

            try {
                JSONObject row = mData.getJSONObject(i);
                // Any row with "multi_item" and "id" adds its keys, whatever its type. A row
                // lacking them throws and is skipped by the catch below.
                JSONArray sendHistoryItem = row.getJSONArray("multi_item");

                final String article_id = row.getString("id");

                for (int j = 0; j < 8; j++) {
                    if (j < sendHistoryItem.length()) {
                        final JSONObject history_item = sendHistoryItem.getJSONObject(j);

                        final int i1, seq;

                        if (history_item.has("seq")) {
                            seq = history_item.getInt("seq");
                        } else {
                            seq = 0;
                        }
                        i1 = seq;
                        // The contains check keeps repeated calls from adding the same key twice.
                        if (!selectPositions.contains(article_id + "_" + i1)) {
                            selectPositions.add(article_id + "_" + i1);
                        }

                    }
                }

                // Broadcast after each row, so listeners get the running count several times; the
                // last broadcast holds the total.
                Intent intent = new Intent("CHANGE_DELETE_NUMBER");
                intent.putExtra("count", selectPositions.size());
                mContext.sendBroadcast(intent);

            } catch (JSONException e) {
                // A bad row is skipped and the loop goes on with the next one.
                e.printStackTrace();
            }

        }
        // One refresh after all rows so every check mark is redrawn.
        this.notifyDataSetChanged();

    }

    /**
     * Clears the selection by assigning a new empty list and broadcasts a count of 0.
     */
    public void cleanAll() {
        selectPositions = new ArrayList<>();

        Intent intent = new Intent("CHANGE_DELETE_NUMBER");
        intent.putExtra("count", selectPositions.size());
        mContext.sendBroadcast(intent);


        // Refreshes so every check mark goes back to not selected.
        this.notifyDataSetChanged();

    }
}
