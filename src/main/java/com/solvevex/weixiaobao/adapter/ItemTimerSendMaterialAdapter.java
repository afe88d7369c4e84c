/*
 * Lists scheduled outgoing messages in a ListView, with one row layout per message kind. getView
 * asks getItemViewType for a kind, inflates a row and tags it with a holder only when no recycled
 * row is given, and then hands the item and the holder to one init method. That method fills in
 * the text, images and a cancel handler. Items arrive only through setData, which copies the list
 * and notifies the view. Each cancel view opens a confirmation dialog; on confirm the message id
 * goes to the cancel request, and a successful reply is announced with a DELETE_HISTORY_ARTICLE
 * broadcast.
 */
package com.solvevex.weixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.WebActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.entity.TimerSendMaterialData;
import com.solvevex.weixiaobao.utils.DateUtils;
import com.solvevex.weixiaobao.utils.DealNetResponse;
import com.solvevex.weixiaobao.utils.MPWeixinUtil;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.dialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemTimerSendMaterialAdapter extends BaseAdapter {

    /**
     * Read once, in the constructor. Its nick name, cookie and token are used later by row clicks
     * and cancel requests, so a switch of account after construction is not seen by this adapter.
     */
    Account curAccount;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Starts empty, so getCount returns zero before the first setData. setData replaces this list
     * with a fresh copy rather than changing it in place.
     */
    private List<TimerSendMaterialData> objects = new ArrayList<>();
    /**
     * These are the type codes returned by TimerSendMaterialData.getType(). getItemViewType passes
     * 1, 2, 3 and 9 through unchanged and turns every other code into 15.
     */
    public static final int TEXT_SEND_TYPR = 1;
    public static final int IMAGE_SEND_TYPR = 2;
    public static final int VOICE_SEND_TYPR = 3;
    public static final int IMGTXT_SEND_TYPR = 9;
    public static final int VEDIO_SEND_TYPR = 15;
    public static final int VEDIO_SEND_TYPR2 = 16;
    /**
     * ListView requires getItemViewType to return values in 0..getViewTypeCount()-1; video and
     * unknown codes are all reported as VEDIO_SEND_TYPR, the largest value returned.
     */
    int typeCount = VEDIO_SEND_TYPR + 1;

    public ItemTimerSendMaterialAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        // The account is fetched here, so create the adapter only once a current account is
        // available; initializeViews and CancleListener read curAccount directly.
        curAccount = WebchatComponent.getCurrentAccountInfo();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a type of 9 returns 9 and selects the article layout, while a type of 16 or
        // 0 returns 15 and selects the video layout. Each value returned must always go with the
        // same layout, because ListView hands back recycled rows by this value.
        int type = objects.get(position).getType();
        return (type == TEXT_SEND_TYPR || type == IMAGE_SEND_TYPR || type == VOICE_SEND_TYPR
                || type == IMGTXT_SEND_TYPR) ? type : VEDIO_SEND_TYPR;
    }

    @Override
    public int getViewTypeCount() {
        return typeCount;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public TimerSendMaterialData getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id names a different item once setData changes the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When convertView is non-null, the ListView recycled it for the same view type, so its
        // tag is the holder created in the matching case below; that is what makes the casts on
        // getTag() hold.
        switch (getItemViewType(position)) {
            // VEDIO_SEND_TYPR2 shares the video branch with VEDIO_SEND_TYPR, and the default
            // branch repeats the same work.
            case VEDIO_SEND_TYPR:
            case VEDIO_SEND_TYPR2:
                if (convertView == null) {
                    // Inflating with a null parent means the root layout parameters written in the
                    // row's XML are not applied to the row.
                    convertView = layoutInflater.inflate(R.layout.video_timer_item, null);
                    convertView.setTag(new ViewHolder5(convertView));
                }
                // Binding runs on every call, whether the row is new or recycled, so each init
                // method has to overwrite every view it shows or the previous item's content stays
                // visible.
                initVedioView(getItem(position), (ViewHolder5) convertView.getTag());
                break;
            case VOICE_SEND_TYPR:
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.voice_timer_item, null);
                    convertView.setTag(new ViewHolder4(convertView));
                }
                initVoiceView(getItem(position), (ViewHolder4) convertView.getTag());
                break;
            case IMAGE_SEND_TYPR:
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.image_timer_item, null);
                    convertView.setTag(new ViewHolder3(convertView));
                }
                initImageView(getItem(position), (ViewHolder3) convertView.getTag());
                break;
            case TEXT_SEND_TYPR:
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.text_timer_item, null);
                    convertView.setTag(new ViewHolder2(convertView));
                }
                initTextView(getItem(position), (ViewHolder2) convertView.getTag());
                break;
            case IMGTXT_SEND_TYPR:
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.item_timer_send_material, null);
                    convertView.setTag(new ViewHolder(convertView));
                }
                initializeViews(getItem(position), (ViewHolder) convertView.getTag());
                break;
            default:
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.video_timer_item, null);
                    convertView.setTag(new ViewHolder5(convertView));
                }
                initVedioView(getItem(position), (ViewHolder5) convertView.getTag());
                break;
        }
        return convertView;
    }

    private void initVedioView(TimerSendMaterialData object, ViewHolder5 viewHolder) {
        String cover = "";
        String title = "";
        // Items with video info show its title and cover. Other items fall back to the first
        // article in the appmsg info, and if that list is null or empty the title and cover stay
        // empty strings.
        if(object.getVideo_info()!=null) {
            viewHolder.tvSendStatus.setText("【视频消息】" + getSendTIme(object));
            title = object.getVideo_info().getTitle();
            cover = object.getVideo_info().getCover();
        }else{
            // The label before the time tells a video item apart from an article that was routed
            // to this layout.
            viewHolder.tvSendStatus.setText("【群发消息】" + getSendTIme(object));
            if(object.getAppmsg_info()!=null){
                List<TimerSendMaterialData.AppmsgInfoBean> multiItems = object.getAppmsg_info();
                if(multiItems.size()>0){
                    title = multiItems.get(0).getTitle();
                    cover = multiItems.get(0).getCover();
                }
            }
        }
        viewHolder.historyVideoTitle.setText(title);

        // The fail image is passed as both the placeholder and the error image, including when
        // cover is still the empty string.
        WebchatComponent.displayImage(context, viewHolder.historyVideoCover, cover, R.mipmap.fail, R.mipmap.fail);

        // Each bind sets a new listener, which replaces the one left by the row's previous item,
        // so cancel always targets the item now on screen.
        viewHolder.tvCancleSend.setOnClickListener(new CancleListener(object.getMsgid()));

    }

    private void initVoiceView(TimerSendMaterialData object, ViewHolder4 viewHolder) {
        viewHolder.tvSendStatus.setText("【语音消息】" +getSendTIme(object));
        //语音标题
        String title = "";
        // Without audio info the title stays an empty string, and that string is what
        // historyVoiceLength shows.
        if(object.getAudio_info()!=null){
            title = object.getAudio_info().getTitle();
        }
        viewHolder.historyVoiceLength.setText(title);
        viewHolder.tvCancleSend.setOnClickListener(new CancleListener(object.getMsgid()));
    }

    private void initImageView(TimerSendMaterialData object, ViewHolder3 viewHolder) {
        viewHolder.tvSendStatus.setText("【图片消息】" +getSendTIme(object));
        //图片的url
        String image_url = "";
        // The url falls back to an empty string when there is no image info. It is still passed to
        // the loader, with fail as both the placeholder and the error image.
        if(object.getImage_info()!=null){
            image_url = object.getImage_info().getUrl();
        }
        WebchatComponent.displayImage(context, viewHolder.historyImage, image_url, R.mipmap.fail, R.mipmap.fail);

        viewHolder.tvCancleSend.setOnClickListener(new CancleListener(object.getMsgid()));
    }

    private void initTextView(TimerSendMaterialData object, ViewHolder2 viewHolder) {
        viewHolder.tvSendStatus.setText("【文字消息】" + getSendTIme(object));
        // When text info is null, historyText is not written, so a recycled row keeps whatever
        // text it showed before.
        if(object.getText_info()!=null){
            viewHolder.historyText.setText(object.getText_info().getContent());
        }
        viewHolder.tvCancle.setOnClickListener(new CancleListener(object.getMsgid()) );
    }

    /**
     * 初始化布局，赋值
     * @param viewHolder
     */
    private void initializeViews(final TimerSendMaterialData object, ViewHolder viewHolder) {
        // Each call appends eight more entries to every list of the holder. Indices 0 to 7 always
        // hold slots 1 to 8 in order, because the same holder fields are added each time.
        initView(viewHolder);
        //图文消息
        List< TimerSendMaterialData.AppmsgInfoBean> multiItem = object.getAppmsg_info();
        // Unlike the other row types, this row's time text has no label for the message kind in
        // front of it.
        viewHolder.tvCreateTimePublic.setText(getSendTIme(object));
        viewHolder.tv_cancle_send.setOnClickListener( new CancleListener(object.getMsgid()));
        //对所有item的title，图片，进行赋值
        for (int i = 0; i < 8; i++) {
            // Slot i shows article i only while i is less than the list size. With three articles,
            // for example, slots 0 to 2 are shown and slots 3 to 7 are hidden, and articles after
            // the eighth are never displayed. getAppmsg_info() must be non-null for these items,
            // since its size is read directly.
            if (i < multiItem.size()) {
                // The title shown in the row goes through ToolUtil.htmlspecialcharsDecode, while
                // the title captured below for the detail page is the raw value.
                final TimerSendMaterialData.AppmsgInfoBean appmsg =  multiItem.get(i);
                viewHolder.lLayout.get(i).setVisibility(View.VISIBLE);
                viewHolder.lIvDivider.get(i).setVisibility(View.VISIBLE);

                //标题
                viewHolder.lTvTitle.get(i).setText(ToolUtil.htmlspecialcharsDecode(appmsg.getTitle()));

                //图片
                String imageUrl = appmsg.getCover();
                // The first slot uses the large default image as its placeholder and the other
                // slots use the small one; every slot uses the small one when loading fails.
                WebchatComponent.displayImage(context, viewHolder.lIvCoverImage.get(i), imageUrl,
                        i == 0 ? R.mipmap.article_default_big : R.mipmap.article_default,
                        R.mipmap.article_default);

                //item的内容部分
                final String title = appmsg.getTitle();
                // The nick name is captured at bind time, so the click passes the account name as
                // it was when the row was filled.
                final String nickName = curAccount.getNickName();
                viewHolder.lLayout.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // wechat_preview is stored as the string "false", not as a boolean, so the
                        // receiver must read it with getString. startActivity is called without
                        // FLAG_ACTIVITY_NEW_TASK, so the adapter's context needs to be an
                        // Activity.
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "详情");
                        bundle.putString("wechat_preview", "false");
                        // The url is read from the article when the click happens, through the
                        // captured appmsg.
                        bundle.putString("url", appmsg.getContent_url());
                        bundle.putString("headline", title);
                        bundle.putString("nick_name", nickName);
                        Intent it = new Intent(context, WebActivity.class);
                        it.putExtras(bundle);
                        context.startActivity(it);
                    }
                });
            } else {
                // Text and bitmap are cleared before the slot is hidden, so a hidden slot keeps
                // nothing from an earlier item.
                viewHolder.lTvTitle.get(i).setText("");
                viewHolder.lIvCoverImage.get(i).setImageBitmap(null);
                viewHolder.lLayout.get(i).setVisibility(View.GONE);
                viewHolder.lIvDivider.get(i).setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    private String getSendTIme(TimerSendMaterialData object) {
        // getTime() is passed to DateUtils.formatDataTime as it is; the unit that method expects
        // is defined there. Every item needs sent info, since it is read without a check.
        int sendTime = object.getSent_info().getTime();
        String time = DateUtils.formatDataTime(sendTime, "yyyy-MM-dd HH:mm");
        String today = ToolUtil.getOtherDateTime(0);
        String dayLabel = "明天";
        // With the pattern yyyy-MM-dd HH:mm, substring(5) skips the five characters "yyyy-".
        // today.substring(5) drops the first five characters of today's text in the same way,
        // which needs at least five of them. If that remainder occurs in time, the label is 今天
        // (today); otherwise it stays 明天 (tomorrow).
        if(time.contains(today.substring(5))){//substring去掉年份
            dayLabel = "今天";
        }
        // time.substring(5) leaves the last eleven characters of the sixteen-character time, in
        // the shape MM-dd HH:mm, after the label and a space.
        return "群发时间："+dayLabel+" "+time.substring(5);
    }

    public void setData(List<TimerSendMaterialData> objects, int itemTotalCount) {
        // The given list is copied, so later changes to the caller's list do not reach the rows
        // until setData is called again. objects must be non-null, because addAll reads it.
        this.objects = new ArrayList<>();
        this.objects.addAll(objects);
        notifyDataSetChanged();
    }

    private void initView(ViewHolder holder) {

        //布局
        holder.lLayout.add(holder.articleLayout1Public);
        // The order matters: index i of each list must be slot i+1, because initializeViews reads
        // get(0) to get(7) as slots 1 to 8.
        holder.lLayout.add(holder.articleLayout2Public);
        holder.lLayout.add(holder.articleLayout3Public);
        holder.lLayout.add(holder.articleLayout4Public);
        holder.lLayout.add(holder.articleLayout5Public);
        holder.lLayout.add(holder.articleLayout6Public);
        holder.lLayout.add(holder.articleLayout7Public);
        holder.lLayout.add(holder.articleLayout8Public);


        //分割线
        holder.lIvDivider.add(holder.articleDivider1Public);
        holder.lIvDivider.add(holder.articleDivider2Public);
        holder.lIvDivider.add(holder.articleDivider3Public);
        holder.lIvDivider.add(holder.articleDivider4Public);
        holder.lIvDivider.add(holder.articleDivider5Public);
        holder.lIvDivider.add(holder.articleDivider6Public);
        holder.lIvDivider.add(holder.articleDivider7Public);
        holder.lIvDivider.add(holder.articleDivider8Public);

        //封面图片
        holder.lIvCoverImage.add(holder.articleCoverImage1Public);
        holder.lIvCoverImage.add(holder.articleCoverImage2Public);
        holder.lIvCoverImage.add(holder.articleCoverImage3Public);
        holder.lIvCoverImage.add(holder.articleCoverImage4Public);
        holder.lIvCoverImage.add(holder.articleCoverImage5Public);
        holder.lIvCoverImage.add(holder.articleCoverImage6Public);
        holder.lIvCoverImage.add(holder.articleCoverImage7Public);
        holder.lIvCoverImage.add(holder.articleCoverImage8Public);


        //标题
        holder.lTvTitle.add(holder.articleTitle1Public);
        holder.lTvTitle.add(holder.articleTitle2Public);
        holder.lTvTitle.add(holder.articleTitle3Public);
        holder.lTvTitle.add(holder.articleTitle4Public);
        holder.lTvTitle.add(holder.articleTitle5Public);
        holder.lTvTitle.add(holder.articleTitle6Public);
        holder.lTvTitle.add(holder.articleTitle7Public);
        holder.lTvTitle.add(holder.articleTitle8Public);
    }



    static class ViewHolder {
        @Bind(R.id.ll_manage_material)
        LinearLayout llManageMaterial;
        @Bind(R.id.tv_create_time_public)
        TextView tvCreateTimePublic;
        @Bind(R.id.tv_cancle_send)
        TextView tv_cancle_send;
        @Bind(R.id.iv_manage_send)
        ImageView ivManageSend;

        /**
         * These lists give index access to the numbered slot fields below, so initializeViews can
         * loop over the slots instead of naming each one.
         */
        public List<RelativeLayout> lLayout;
        public List<TextView> lTvTitle;
        public List<ImageView> lIvCoverImage;
        public List<ImageView> lIvDivider;

        @Bind(R.id.article_layout_1_public)
        RelativeLayout articleLayout1Public;
        @Bind(R.id.article_cover_image_1_public)
        ImageView articleCoverImage1Public;
        @Bind(R.id.article_title_1_public)
        TextView articleTitle1Public;
        @Bind(R.id.article_divider_1_public)
        ImageView articleDivider1Public;
        @Bind(R.id.article_layout_2_public)
        RelativeLayout articleLayout2Public;
        @Bind(R.id.article_cover_image_2_public)
        ImageView articleCoverImage2Public;
        @Bind(R.id.article_title_2_public)
        TextView articleTitle2Public;
        @Bind(R.id.article_divider_2_public)
        ImageView articleDivider2Public;
        @Bind(R.id.article_layout_3_public)
        RelativeLayout articleLayout3Public;
        @Bind(R.id.article_cover_image_3_public)
        ImageView articleCoverImage3Public;
        @Bind(R.id.article_title_3_public)
        TextView articleTitle3Public;
        @Bind(R.id.article_divider_3_public)
        ImageView articleDivider3Public;
        @Bind(R.id.article_layout_4_public)
        RelativeLayout articleLayout4Public;
        @Bind(R.id.article_cover_image_4_public)
        ImageView articleCoverImage4Public;
        @Bind(R.id.article_title_4_public)
        TextView articleTitle4Public;
        @Bind(R.id.article_divider_4_public)
        ImageView articleDivider4Public;
        @Bind(R.id.article_layout_5_public)
        RelativeLayout articleLayout5Public;
        @Bind(R.id.article_cover_image_5_public)
        ImageView articleCoverImage5Public;
        @Bind(R.id.article_title_5_public)
        TextView articleTitle5Public;
        @Bind(R.id.article_divider_5_public)
        ImageView articleDivider5Public;
        @Bind(R.id.article_layout_6_public)
        RelativeLayout articleLayout6Public;
        @Bind(R.id.article_cover_image_6_public)
        ImageView articleCoverImage6Public;
        @Bind(R.id.article_title_6_public)
        TextView articleTitle6Public;
        @Bind(R.id.article_divider_6_public)
        ImageView articleDivider6Public;
        @Bind(R.id.article_layout_7_public)
        RelativeLayout articleLayout7Public;
        @Bind(R.id.article_cover_image_7_public)
        ImageView articleCoverImage7Public;
        @Bind(R.id.article_title_7_public)
        TextView articleTitle7Public;
        @Bind(R.id.article_divider_7_public)
        ImageView articleDivider7Public;
        @Bind(R.id.article_layout_8_public)
        RelativeLayout articleLayout8Public;
        @Bind(R.id.article_cover_image_8_public)
        ImageView articleCoverImage8Public;
        @Bind(R.id.article_title_8_public)
        TextView articleTitle8Public;
        @Bind(R.id.article_divider_8_public)
        ImageView articleDivider8Public;

        ViewHolder(View view) {
            // The lists are created before binding, so they exist even if binding throws partway
            // through, and before initView adds anything.
            this.lLayout = new ArrayList<>();
            this.lTvTitle = new ArrayList<>();
            this.lIvCoverImage = new ArrayList<>();
            this.lIvDivider = new ArrayList<>();
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Unlike the other holders, ViewHolder2 is a non-static inner class, so each instance keeps a
     * reference to the adapter that created it.
     */
    class ViewHolder2 {
        @Bind(R.id.tv_cancle_send)
        TextView tvCancle;
        @Bind(R.id.tv_send_status)
        TextView tvSendStatus;
        @Bind(R.id.ll_send_status)
        LinearLayout llSendStatus;
        @Bind(R.id.history_text)
        TextView historyText;

        ViewHolder2(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The holder for image rows, filled by initImageView.
     */
    static class ViewHolder3 {
        @Bind(R.id.tv_cancle_send)
        TextView tvCancleSend;
        @Bind(R.id.tv_send_status)
        TextView tvSendStatus;
        @Bind(R.id.ll_send_status)
        LinearLayout llSendStatus;
        @Bind(R.id.history_image)
        ImageView historyImage;

        ViewHolder3(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The holder for voice rows, filled by initVoiceView.
     */
    static class ViewHolder4 {
        @Bind(R.id.tv_cancle_send)
        TextView tvCancleSend;
        @Bind(R.id.tv_send_status)
        TextView tvSendStatus;
        @Bind(R.id.history_voice_btn)
        ImageView historyVoiceBtn;
        @Bind(R.id.history_voice_length)
        TextView historyVoiceLength;

        ViewHolder4(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The holder for video rows and for every type code that getItemViewType maps to
     * VEDIO_SEND_TYPR.
     */
    static class ViewHolder5 {
        @Bind(R.id.tv_send_status)
        TextView tvSendStatus;
        @Bind(R.id.history_video_cover)
        ImageView historyVideoCover;
        @Bind(R.id.history_video_play)
        ImageView historyVideoPlay;
        @Bind(R.id.history_video_title)
        TextView historyVideoTitle;
        @Bind(R.id.histroy_video_time)
        TextView histroyVideoTime;
        @Bind(R.id.tv_cancle_send)
        TextView tvCancleSend;

        ViewHolder5(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds only a message id, so it can be set on the cancel view of any row type; context and
     * curAccount come from the enclosing adapter.
     */
    public  class CancleListener implements View.OnClickListener{
        int msgId;
        public CancleListener(int msgId){
            this.msgId = msgId;
        }
        @Override
        public void onClick(View v) {

            // The request is made only inside the callback passed to showNotice, so nothing is
            // sent until the user confirms.
            dialogUtil.showNotice(context, "提示", "确认取消，本条消息将不会被推送给你的粉丝，你的群发条数也会恢复。", new dialogUtil.Callback() {
                @Override
                public void exec() throws IOException {
                    // Cookie and token are read from curAccount when the user confirms, not when
                    // the listener was created.
                    MPWeixinUtil.cancel_time_sendURLAction(curAccount.getCookie(),
                            curAccount.getToken(),
                            msgId, new MPWeixinUtil.MPWeixinCallback() {
                                @Override
                                public void exec(Response response) throws IOException {
                                    try {
                                        // The whole body is read as one string and parsed as JSON.
                                        // A reply that is not valid JSON ends in the catch below,
                                        // where it is only printed.
                                        JSONObject jsonObject = new JSONObject(response.body().string());
                                        // A reply that dealWeixinResponse treats as success runs
                                        // the first callback; any other outcome goes to the second
                                        // one.
                                        DealNetResponse.dealWeixinResponse(context, jsonObject, "", new DealNetResponse.SucceedCallback() {
                                            @Override
                                            public void exec() throws JSONException {
                                                // The adapter does not remove the item itself. The
                                                // row disappears only when whatever receives
                                                // DELETE_HISTORY_ARTICLE calls setData with a new
                                                // list.
                                                context.sendBroadcast(new Intent("DELETE_HISTORY_ARTICLE"));
                                            }
                                        }, new DealNetResponse.FailureCallback() {
                                            // Does nothing here, so after a failed cancel the row
                                            // stays as it is.
                                            @Override
                                            public void exec() {

                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            });
        }
    }
}
